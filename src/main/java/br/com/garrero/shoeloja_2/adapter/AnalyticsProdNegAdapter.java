/*
 * Lists ProdutoNegativo entries in adapter_analytics_prod_neg rows showing code, description and
 * quantity. The holder caches the row's views when the row is inflated, and onBindViewHolder
 * refills them per position. When a listener is supplied, each row reports clicks with its view
 * and position.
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
import br.com.garrero.shoeloja_2.model.ProdutoNegativo;

import java.util.List;

public class AnalyticsProdNegAdapter extends RecyclerView.Adapter<AnalyticsProdNegAdapter.AnalyticsProdNegViewHolder> {

    private final Context context;
    private final List<ProdutoNegativo> produtoNegativos;
    private final ProdNegClickListener prodNegClickListener;

    public AnalyticsProdNegAdapter(Context context, List<ProdutoNegativo> produtoNegativos, ProdNegClickListener prodNegClickListener) {
        this.context = context;
        this.produtoNegativos = produtoNegativos;
        this.prodNegClickListener = prodNegClickListener;
    }

    @NonNull
    @Override
    public AnalyticsProdNegViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the XML layout params apply.
        return new AnalyticsProdNegViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_analytics_prod_neg, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AnalyticsProdNegViewHolder holder, int position) {
        ProdutoNegativo prodNeg = produtoNegativos.get(position);
        holder.tvCodigo.setText(prodNeg.codigo);
        holder.tvDescricao.setText(prodNeg.descricao);
        // Converting to a String keeps setText from treating an int as a string resource id.
        holder.tvQuantidade.setText(String.valueOf(prodNeg.quantidade));
        // Without a listener rows get no click handler; the reported position is the one captured
        // at bind time.
        if(prodNegClickListener != null){
            holder.itemView.setOnClickListener(v -> prodNegClickListener.onClickProdNeg(holder.view, position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return produtoNegativos != null ? produtoNegativos.size() : 0;
    }

    static class AnalyticsProdNegViewHolder extends RecyclerView.ViewHolder{

        private final View view;
        private final TextView tvCodigo, tvDescricao, tvQuantidade;

        AnalyticsProdNegViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            tvCodigo = itemView.findViewById(R.id.tvCodigo);
            tvDescricao = itemView.findViewById(R.id.tvDescricao);
            tvQuantidade = itemView.findViewById(R.id.tvQuantidade);
        }
    }

    /**
     * i is the clicked row's index into the list passed to the constructor.
     */
    public interface ProdNegClickListener{
        void onClickProdNeg(View v, int i);
    }
}
