/*
 * Lists products in a RecyclerView, one row per Produto, showing code, description, quantity and
 * unit price read straight from its fields. The list is held by reference, so the caller must
 * notify the adapter after changing it.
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

import java.util.List;

public class ProdutoAdapter extends RecyclerView.Adapter<ProdutoAdapter.ViewHolder> {
    private final List<Produto> produtos;
    private final Context       context;

    public ProdutoAdapter(Context context, List<Produto> produtos) {
        this.context = context;
        this.produtos = produtos;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_produto, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Produto produto = produtos.get(position);
        holder.tvCodigo.setText(produto.codigo);
        holder.tvDescricao.setText(produto.descricao);
        // The int is converted with String.valueOf because setText(int) would treat it as a string
        // resource ID.
        holder.tvQuantidade.setText(String.valueOf(produto.quantidade));
        // Two decimals in the default locale, so 7 becomes "R$ 7.00" or "R$ 7,00".
        holder.tvPreco.setText(String.format("R$ %.2f", produto.valorUnitario));
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since size() is called on it directly.
        return produtos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCodigo, tvDescricao, tvQuantidade, tvPreco;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCodigo = itemView.findViewById(R.id.tvCodigo);
            tvDescricao = itemView.findViewById(R.id.tvDescricao);
            tvQuantidade = itemView.findViewById(R.id.tvQuantidade);
            tvPreco = itemView.findViewById(R.id.tvPreco);
        }
    }
}
