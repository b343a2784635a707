/*
 * Lists the Produto items of a budget as RecyclerView rows inflated from adapter_novo_orcamento.
 * Each row shows the description, the code exactly as stored, the quantity, and the
 * money-formatted item value. The list is kept by reference and read when each row binds. A null
 * list counts as zero rows. Unlike the exchange list, a missing description does not throw and
 * gets placeholder text instead.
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

public class NovoOrcamentoAdapter extends RecyclerView.Adapter<NovoOrcamentoAdapter.NovoOrcamentoViewHolder> {
    private final List<Produto> produtos;
    private final Context context;
    private final DecimalFormat DECIMALFORMAT = new DecimalFormat(Utils.maskMoney());

    public NovoOrcamentoAdapter(Context context, List<Produto> produtos) {
        this.produtos = produtos;
        this.context = context;
    }

    @NonNull
    @Override
    public NovoOrcamentoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_novo_orcamento, parent, false);
        return new NovoOrcamentoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NovoOrcamentoViewHolder holder, int position) {
        Produto produto = produtos.get(position);
        // The code is shown as stored, with no grouping and no length requirement.
        String codigo = produto.codigo;

        // A null description falls back to the fixed text "teste" instead of failing on length().
        if (produto.descricao == null) {
            holder.tvDescricaoProduto.setText("teste");
        } else {
            // Descriptions of 20 or more characters are cut to their first 20, and shorter ones
            // pass through unchanged.
            holder.tvDescricaoProduto.setText(produto.descricao.length() < 20 ? produto.descricao : produto.descricao.substring(0, 20));
        }
        holder.tvCodigoProduto.setText(codigo);
        holder.tvQuantidadeProduto.setText(context.getString(R.string.rv_no_textoQuant, String.valueOf(produto.quantidade)));
        // The value is formatted with the pattern from Utils.maskMoney and placed into the
        // rv_no_textoValor resource text.
        holder.tvValorProduto.setText(context.getString(R.string.rv_no_textoValor, DECIMALFORMAT.format(produto.valorItem)));

    }

    /**
     * A null list yields zero rows, so onBindViewHolder is never asked for a position.
     */
    public int getItemCount() {
        return produtos != null ? produtos.size() : 0;
    }

    static class NovoOrcamentoViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvDescricaoProduto;
        private final TextView tvCodigoProduto;
        private final TextView tvValorProduto;
        private final TextView tvQuantidadeProduto;

        NovoOrcamentoViewHolder(@NonNull View itemView) {
            super(itemView);

            tvDescricaoProduto = itemView.findViewById(R.id.tvDescricaoProduto);
            tvCodigoProduto = itemView.findViewById(R.id.tvCodigoProduto);
            tvValorProduto = itemView.findViewById(R.id.tvValorProduto);
            tvQuantidadeProduto = itemView.findViewById(R.id.tvQuantidadeProduto);

        }
    }
}
