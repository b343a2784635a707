/*
 * Shows products similar to one being viewed. Each card has the code, name, short code, brand,
 * first group and a photo, plus a nested vertical list of colors built with ProdutoCorAdapter when
 * colors are present. The photo URL is built from the product code and loaded with Glide, which
 * falls back to a placeholder image on error. Products without colors show an out-of-stock label
 * in place of the color list.
 */
package br.com.garrero.shoeloja_2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.ProdutoSimilar;
import br.com.garrero.shoeloja_2.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ProdutoSimilarAdapter extends RecyclerView.Adapter<ProdutoSimilarAdapter.ProdutoSimilarViewHolder> {
    private final List<ProdutoSimilar> produtosSimilares;
    private final Context context;

    public ProdutoSimilarAdapter(Context context, List<ProdutoSimilar> produtosSimilares) {
        this.context = context;
        this.produtosSimilares = produtosSimilares;
    }

    @NonNull
    @Override
    public ProdutoSimilarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_produto_similar, parent, false);
        return new ProdutoSimilarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProdutoSimilarViewHolder holder, int position) {
        ProdutoSimilar produto = produtosSimilares.get(position);
        holder.tvCodigo.setText(produto.codigo);
        holder.tvDescricao.setText(produto.nome);
        holder.tvCodResumido.setText(produto.codResumido);
        holder.tvMarca.setText(produto.marca);

        // Only the first group is shown. A null or empty group list shows "N/D".
        if (produto.grupo != null && !produto.grupo.isEmpty()) {
            String grupoText = context.getString(R.string.frag_cp_descGrupo, produto.grupo.get(0).codigo, produto.grupo.get(0).descricao);
            holder.tvGrupo.setText(grupoText);
        } else {
            holder.tvGrupo.setText("N/D");
        }

        // The URL drops the first character of the code and appends ".JPG", so code "X123" gives
        // the base URL followed by "123.JPG". codigo must be non-null and have at least one
        // character, or substring throws.
        String url = Utils.getUrlFotoProduto() + produto.codigo.substring(1) + ".JPG";
        // The same placeholder covers both loading and errors, so a missing photo still shows an
        // image. fitCenter scales the photo to fit within 800 by 400 pixels.
        RequestOptions options = new RequestOptions()
                .error(R.drawable.sem_foto)
                .placeholder(R.drawable.sem_foto)
                .fitCenter()
                .override(800, 400);

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(holder.ivFoto);

        if (produto.cores != null && !produto.cores.isEmpty()) {
            // A new layout manager and a new ProdutoCorAdapter are created on every bind. No
            // listener is passed, so the color rows here are not clickable.
            holder.rvCores.setLayoutManager(new LinearLayoutManager(context));
            holder.rvCores.setAdapter(new ProdutoCorAdapter(context, produto.cores, null));
            holder.rvCores.setVisibility(View.VISIBLE);
            // The two views are toggled together, so a rebound card never shows both the color
            // list and the out-of-stock label.
            holder.tvSemEstoque.setVisibility(View.GONE);
        } else {
            holder.rvCores.setVisibility(View.GONE);
            holder.tvSemEstoque.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return produtosSimilares != null ? produtosSimilares.size() : 0;
    }

    static class ProdutoSimilarViewHolder extends RecyclerView.ViewHolder {
        TextView tvCodigo, tvDescricao, tvGrupo, tvMarca, tvCodResumido, tvSemEstoque;
        ImageView ivFoto;
        RecyclerView rvCores;

        public ProdutoSimilarViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCodigo = itemView.findViewById(R.id.tvCodigoSimilar);
            tvDescricao = itemView.findViewById(R.id.tvDescricaoSimilar);
            tvGrupo = itemView.findViewById(R.id.tvGrupoSimilar);
            tvMarca = itemView.findViewById(R.id.tvMarcaSimilar);
            tvCodResumido = itemView.findViewById(R.id.tvCodResumidoSimilar);
            ivFoto = itemView.findViewById(R.id.ivFotoSimilar);
            rvCores = itemView.findViewById(R.id.rvCoresSimilar);
            tvSemEstoque = itemView.findViewById(R.id.tvProdutoSemEstoqueSimilar);
        }
    }
}
