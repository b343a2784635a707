/*
 * Binds Uti records to adapter_analytics_uti rows with product description, last sale date and
 * quantity. The holder caches the text views once per inflated row, and onBindViewHolder refills
 * them for each position it is asked for. Row clicks are forwarded to an optional listener with
 * the row's view and position.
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
import br.com.garrero.shoeloja_2.model.Uti;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

public class AnalyticsUtiAdapter extends RecyclerView.Adapter<AnalyticsUtiAdapter.AnalyticsUtiViewHolder> {

    private final Context context;
    private final List<Uti> utiProdutos;
    private final UtiOnClickListener utiOnClickListener;

    public AnalyticsUtiAdapter(Context context, List<Uti> utiProdutos, UtiOnClickListener utiOnClickListener) {
        this.context = context;
        this.utiProdutos = utiProdutos;
        this.utiOnClickListener = utiOnClickListener;
    }

    @NonNull
    @Override
    public AnalyticsUtiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AnalyticsUtiViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_analytics_uti, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AnalyticsUtiViewHolder holder, int position) {
        Uti uti = utiProdutos.get(position);
        holder.tvDescricao.setText(uti.descProduto);
        // A new SimpleDateFormat with the Utils.formatoData2() pattern, in the default locale,
        // formats ultimaVenda on each bind.
        holder.tvUltVenda.setText(new SimpleDateFormat(Utils.formatoData2()).format(uti.ultimaVenda));
        holder.tvQuantidade.setText(String.valueOf(uti.quantidade));

        // The click handler is only installed when a listener exists, and it reports the position
        // as of this bind.
        if(utiOnClickListener != null){
            holder.itemView.setOnClickListener(v -> utiOnClickListener.onClickUti(holder.view, position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return utiProdutos != null ? utiProdutos.size() : 0;
    }

    class AnalyticsUtiViewHolder extends RecyclerView.ViewHolder{

        private final View view;
        private final TextView tvDescricao, tvUltVenda, tvQuantidade;

        AnalyticsUtiViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            tvDescricao = itemView.findViewById(R.id.tvDescricao);
            tvUltVenda = itemView.findViewById(R.id.tvUltVenda);
            tvQuantidade = itemView.findViewById(R.id.tvQuantidade);
        }
    }

    /**
     * v is the clicked row view; i is its index in the list given to the constructor.
     */
    public interface UtiOnClickListener{
        void onClickUti(View v, int i);
    }
}
