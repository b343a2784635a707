/*
 * Lists coupon products with a checkbox per row and stores each row's choice in its ProdutoCupom,
 * so getProdutos returns the list carrying the user's selections. The view holder does the
 * binding: it formats the code, shortens the description and lets both the checkbox and the whole
 * row toggle the same flag. updateProdutos swaps in a new list and redraws every row.
 */
package br.com.garrero.shoeloja_2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.ProdutoCupom;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class CupomProdutosAdapter extends RecyclerView.Adapter<CupomProdutosAdapter.CupomProdutoViewHolder> {

    /**
     * Not final because updateProdutos replaces it; getProdutos returns this same reference.
     */
    private List<ProdutoCupom> produtos;
    private final Context context;

    public CupomProdutosAdapter(Context context, List<ProdutoCupom> produtos) {
        this.context = context;
        this.produtos = produtos;
    }

    @NonNull
    @Override
    public CupomProdutoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cupom_produto, parent, false);
        return new CupomProdutoViewHolder(view, parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull CupomProdutoViewHolder holder, int position) {
        ProdutoCupom produto = produtos.get(position);
        holder.bind(produto);
    }

    @Override
    public int getItemCount() {
        return produtos.size();
    }

    public void updateProdutos(List<ProdutoCupom> novosProdutos) {
        this.produtos = novosProdutos;
        // Full refresh with no diffing; every visible row is rebound.
        notifyDataSetChanged();
    }

    public List<ProdutoCupom> getProdutos() {
        return produtos;
    }

    public static class CupomProdutoViewHolder extends RecyclerView.ViewHolder {
        private final TextView textCodigo;
        private final TextView textDescricao;
        private final TextView textQuantidade;
        private final TextView textValorUnitario;
        private final CheckBox checkBoxSelecionado;
        private final DecimalFormat DECIMALFORMAT = new DecimalFormat(Utils.maskMoney());
        private final Context context;

        public CupomProdutoViewHolder(@NonNull View itemView, Context context) {
            super(itemView);
            this.context = context;
            textCodigo = itemView.findViewById(R.id.textCodigo);
            textDescricao = itemView.findViewById(R.id.textDescricao);
            textQuantidade = itemView.findViewById(R.id.textQuantidade);
            textValorUnitario = itemView.findViewById(R.id.textValorUnitario);
            checkBoxSelecionado = itemView.findViewById(R.id.checkBoxSelecionado);
        }

        public void bind(ProdutoCupom produto) {
            // Código agrupado em blocos de 6, 3, 2 e 2 dígitos
            String cd = produto.getCodigo().substring(0, 6) + " " + produto.getCodigo().substring(6, 9) + " "
                    + produto.getCodigo().substring(9, 11) + " " + produto.getCodigo().substring(11, 13);
            // Descriptions of 20 or more characters are cut to exactly the first 20.
            String desc = produto.getDescricao().length() < 20 ? produto.getDescricao() : produto.getDescricao().substring(0, 20);
            textCodigo.setText(cd);
            textDescricao.setText(desc);
            textQuantidade.setText(context.getString(R.string.rv_no_textoQuant, String.valueOf(produto.getQuantidade())));
            textValorUnitario.setText(context.getString(R.string.rv_no_textoValor, DECIMALFORMAT.format(produto.getValorUnitario())));
            // A recycled holder still carries the listener bound to its previous product; removing
            // it before setChecked stops the restored state from overwriting that other product's
            // flag.
            checkBoxSelecionado.setOnCheckedChangeListener(null);
            checkBoxSelecionado.setChecked(produto.isSelecionado());

            // Configurar listener para checkbox
            checkBoxSelecionado.setOnCheckedChangeListener((buttonView, isChecked) -> {
                produto.setSelecionado(isChecked);
            });

            // Tornar todo o item clicável para marcar/desmarcar checkbox
            itemView.setOnClickListener(v -> {
                // setChecked then fires the checkbox listener, which stores the same value again,
                // keeping the flag and the checkbox in step.
                boolean novoEstado = !produto.isSelecionado();
                produto.setSelecionado(novoEstado);
                checkBoxSelecionado.setChecked(novoEstado);
            });
        }
    }
}
