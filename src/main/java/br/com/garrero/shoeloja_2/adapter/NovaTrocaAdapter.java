/*
 * Lists Produto items as RecyclerView rows inflated from adapter_nova_troca. Each row shows a
 * shortened description, the product code split into four space-separated groups, the quantity,
 * and the item value formatted as money. The list is held as given and is read only at bind time.
 * A null list simply shows as empty through getItemCount. The money pattern comes from
 * Utils.maskMoney.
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
import br.com.garrero.shoeloja_2.model.Produto;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class NovaTrocaAdapter extends RecyclerView.Adapter<NovaTrocaAdapter.NovaTrocaViewholder> {
    private final Context context;
    private final List<Produto> produtos;
    /**
     * Built once per adapter from the shared money mask and reused for every row that is bound.
     */
    private final DecimalFormat DECIMALFORMAT = new DecimalFormat(Utils.maskMoney());


    public NovaTrocaAdapter(Context context, List<Produto> produtos) {
        this.context = context;
        this.produtos = produtos;
    }

    @NonNull
    @Override
    public NovaTrocaViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_nova_troca, parent, false);
        return new NovaTrocaViewholder(view);
    }

    public void onBindViewHolder(@NonNull NovaTrocaViewholder holder, int position) {
        Produto produto = produtos.get(position);
        // The code is cut at the fixed offsets 6, 9, 11 and 13, so it needs at least 13 characters
        // or substring throws. For example, "1234567890123" becomes "123456 789 01 23". Any
        // characters past the thirteenth are dropped.
        String codigo = produto.codigo.substring(0, 6) + " " + produto.codigo.substring(6, 9) + " " + produto.codigo.substring(9, 11) + " " + produto.codigo.substring(11, 13);

        // Descriptions of 20 or more characters are cut to their first 20, and shorter ones pass
        // through unchanged. A null description throws here.
        holder.tvDescricaoProduto.setText(produto.descricao.length() < 20 ? produto.descricao : produto.descricao.substring(0, 20));
        holder.tvCodigoProduto.setText(codigo);
        // Quantity and value are inserted into string resources as format arguments, so the label
        // text around them lives in the resources.
        holder.tvQuantidadeProduto.setText(context.getString(R.string.rv_no_textoQuant, String.valueOf(produto.quantidade)));
        holder.tvValorProduto.setText(context.getString(R.string.rv_no_textoValor, DECIMALFORMAT.format(produto.valorItem)));
    }

    public int getItemCount() {
        return produtos != null ? produtos.size() : 0;
    }

    static class NovaTrocaViewholder extends RecyclerView.ViewHolder {
        private final TextView tvDescricaoProduto;
        private final TextView tvCodigoProduto;
        private final TextView tvValorProduto;
        private final TextView tvQuantidadeProduto;

        NovaTrocaViewholder(@NonNull View itemView) {
            super(itemView);

            tvDescricaoProduto = itemView.findViewById(R.id.tvDescricaoProduto);
            tvCodigoProduto = itemView.findViewById(R.id.tvCodigoProduto);
            tvValorProduto = itemView.findViewById(R.id.tvValorProduto) ;
            tvQuantidadeProduto = itemView.findViewById(R.id.tvQuantidadeProduto);
        }
    }
}
