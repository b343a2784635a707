/*
 * Binds a list of Carteira records to rows of the adapter_analytics_carteira layout, one row per
 * list element, showing the product description, the expected delivery date and the quantity.
 * onCreateViewHolder inflates a row and the view holder caches its three text views once, so
 * onBindViewHolder only has to refill them from the element at the requested position. An optional
 * listener receives row clicks.
 */
package br.com.garrero.shoeloja_2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.Carteira;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

public class AnalyticsCarteiraAdapter extends RecyclerView.Adapter<AnalyticsCarteiraAdapter.AnalyticsCarteiraViewHolder> {

    private final Context context;
    private final List<Carteira> carteira;
    private final CarteiraOnClickListener carteiraOnClickListener;

    public AnalyticsCarteiraAdapter(Context context, List<Carteira> carteira, CarteiraOnClickListener carteiraOnClickListener) {
        this.context = context;
        this.carteira = carteira;
        this.carteiraOnClickListener = carteiraOnClickListener;
    }

    @NonNull
    @Override
    public AnalyticsCarteiraViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_analytics_carteira, parent, false);
        return new AnalyticsCarteiraViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AnalyticsCarteiraViewHolder holder, int position) {
        Carteira c = carteira.get(position);
        holder.tvDescricao.setText(c.descProd);
        // Builds a new SimpleDateFormat from the pattern Utils.formatoData2() returns on every
        // bind, using the default locale, and formats prevEntrega with it.
        holder.tvPrevEntrega.setText(new SimpleDateFormat(Utils.formatoData2()).format(c.prevEntrega));
        holder.tvQuantidade.setText(String.valueOf(c.quantidade));

        // With a null listener no click handler is set; otherwise the handler reports the row view
        // and the position this row had when it was bound.
        if(carteiraOnClickListener != null){
            holder.itemView.setOnClickListener(v -> carteiraOnClickListener.onClickCarteira(holder.view, position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView requests no rows.
        return carteira != null ? carteira.size() : 0;
    }

    class AnalyticsCarteiraViewHolder extends RecyclerView.ViewHolder {

        private final View view;
        private final TextView tvDescricao;
        private final TextView tvPrevEntrega;
        private final TextView tvQuantidade;

        AnalyticsCarteiraViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            tvDescricao = itemView.findViewById(R.id.tvDescricao);
            tvPrevEntrega = itemView.findViewById(R.id.tvPrevEntrega);
            tvQuantidade = itemView.findViewById(R.id.tvQuantidade);
        }
    }

    /**
     * Callback for row clicks; i is the adapter position captured at bind time, usable as an index
     * into the list given to the constructor.
     */
    public interface CarteiraOnClickListener{
        void onClickCarteira(View v, int i);
    }
}
