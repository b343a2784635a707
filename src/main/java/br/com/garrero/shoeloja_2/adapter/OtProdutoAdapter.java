/*
 * Shows transferred products as cards in a RecyclerView, one per TransfProduto. onCreateViewHolder
 * inflates the card and stores its four text views in the holder. onBindViewHolder fills them from
 * the item at that position, using string resources formatted through the adapter's context. Items
 * marked as totals get their code wrapped in an extra template before the code label is applied.
 * The list passed in is read in place, so changes to it appear only after the owner notifies the
 * adapter.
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
import br.com.garrero.shoeloja_2.model.TransfProduto;

import java.util.List;

public class OtProdutoAdapter  extends RecyclerView.Adapter<OtProdutoAdapter.OtProdutoViewholder>  {

    public OtProdutoAdapter(Context context, List<TransfProduto> transfProdutos) {
        this.context = context;
        this.transfProdutos = transfProdutos;
    }

    private final Context context;
    private final List<TransfProduto> transfProdutos;

    @NonNull
    @Override
    public OtProdutoAdapter.OtProdutoViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_ot_produto, parent, false);
        return new OtProdutoAdapter.OtProdutoViewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OtProdutoAdapter.OtProdutoViewholder holder, int position) {
        TransfProduto transfProduto = transfProdutos.get(position);
        holder.tvDescrProduto.setText(transfProduto.descricao);
        // The quantity is turned into text before formatting, so the resource placeholder receives
        // a string rather than a number.
        holder.tvQuant.setText(context.getString(R.string.rv_nTextoQuant, String.valueOf(transfProduto.quantidade)));
        holder.tvGrupoProduto.setText(context.getString(R.string.acti_co_grupo, transfProduto.descricaoGrupo));
        // For total rows the code is formatted twice: first into the total template, then that
        // result into the code label. The label therefore wraps the total text instead of the bare
        // code.
        if (transfProduto.isTotal()) {
            String codigoTotal = context.getString(R.string.acti_co_qnt_total, transfProduto.codigoProduto);
            String codigoWithLabel = context.getString(R.string.acti_co_codigo, codigoTotal);
            holder.tvCodProduto.setText(codigoWithLabel);
        } else {
            String codigoWithLabel = context.getString(R.string.acti_co_codigo, transfProduto.codigoProduto);
            holder.tvCodProduto.setText(codigoWithLabel);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of throwing.
        return transfProdutos != null ? transfProdutos.size() : 0;
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to its adapter.
     */
    class OtProdutoViewholder extends RecyclerView.ViewHolder {
        private final TextView tvDescrProduto;
        private final TextView tvCodProduto;
        private final TextView tvGrupoProduto;
        private final TextView tvQuant;

        OtProdutoViewholder(@NonNull View itemView) {
            super(itemView);
            tvDescrProduto = itemView.findViewById(R.id.tvDescrProduto);
            tvCodProduto = itemView.findViewById(R.id.tvCodProduto);
            tvGrupoProduto = itemView.findViewById(R.id.tvGrupoProduto);
            tvQuant = itemView.findViewById(R.id.tvQuant);
        }
    }
}
