/*
 * Shows product search results. Each row has a photo loaded by Glide and text lines for name, code
 * and brand, reference, and category. Tapping a row passes its ProdutoImagem to the
 * OnProdutoClickListener given at construction. atualizarLista swaps in a new list and redraws
 * every row, and a null list counts as empty.
 */
package br.com.garrero.shoeloja_2.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.ProdutoImagem;

import com.bumptech.glide.Glide;

import java.util.List;

public class ProdutoImagemAdapter extends RecyclerView.Adapter<ProdutoImagemAdapter.ViewHolder> {
    
    /**
     * Callback for a chosen product. It may be null, in which case taps do nothing.
     */
    public interface OnProdutoClickListener {
        void onProdutoClick(ProdutoImagem produto);
    }

    private List<ProdutoImagem> listaProdutos;
    private Context context;
    private OnProdutoClickListener listener;

    public ProdutoImagemAdapter(List<ProdutoImagem> listaProdutos, Context context, OnProdutoClickListener listener) {
        this.listaProdutos = listaProdutos;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_imagem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProdutoImagem produto = listaProdutos.get(position);

        holder.tvDescricao.setText(produto.getNome());
        // The tvQuantidade view receives the code and brand, for example "Cod.: 123 - Marca: X".
        holder.tvQuantidade.setText("Cod.: " + produto.getCodigo() + " - " + "Marca: "+produto.getMarca());
        holder.tvValor.setText("Referência: " + produto.getReferencia());
        holder.tvCategoria.setText("Categoria: " + produto.getCategoria());

        // Tamanho fixo de 80dp
        int sizeDp = 80;

        // Converter dp para pixels
        int sizePx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                sizeDp,
                context.getResources().getDisplayMetrics()
        );

        // The placeholder shows until the photo loads. Glide ties the request to the view, so a
        // recycled row's earlier load is replaced.
        Glide.with(context)
                .load(produto.getFoto())
                .placeholder(R.drawable.sem_foto)
                .override(sizePx, sizePx)
                .into(holder.imgProduto);

        // Click listener para seleção
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The captured item is the one bound now. It stays correct because the listener is
                // reset on every bind.
                listener.onProdutoClick(produto);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listaProdutos != null ? listaProdutos.size() : 0;
    }

    public void atualizarLista(List<ProdutoImagem> novaLista) {
        // The new list is held by reference and may be null. Every row is redrawn because no
        // per-item difference is computed.
        this.listaProdutos = novaLista;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgProduto;
        TextView tvDescricao, tvQuantidade, tvValor, tvCategoria;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgProduto = itemView.findViewById(R.id.imgProduto);
            tvDescricao = itemView.findViewById(R.id.tvDescricaoProduto);
            tvQuantidade = itemView.findViewById(R.id.tvQuantidadeProduto);
            tvValor = itemView.findViewById(R.id.tvValorProduto);
            tvCategoria = itemView.findViewById(R.id.tvCategoriaProduto);
        }
    }
}
