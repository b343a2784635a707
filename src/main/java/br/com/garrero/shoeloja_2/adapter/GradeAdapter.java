/*
 * Fills one cell from adapter_grade for each ProdutoFilho of a colour, showing its codigo as the
 * size with its quantity under it; CorAdapter creates one of these for each colour row.
 */
package br.com.garrero.shoeloja_2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.ProdutoFilho;

/**
 * The size grid of one colour: each size with its quantity.
 */
public class GradeAdapter extends RecyclerView.Adapter<GradeAdapter.GradeViewHolder> {
    private final Context context;
    private final List<ProdutoFilho> produtosFilho;

    public GradeAdapter(Context context, List<ProdutoFilho> produtosFilho) {
        this.context = context;
        this.produtosFilho = produtosFilho;
    }

    @NonNull
    @Override
    public GradeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GradeViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_grade, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GradeViewHolder holder, int position) {
        ProdutoFilho produtoFilho = produtosFilho.get(position);
        holder.tvTamanho.setText(produtoFilho.codigo);
        // String.valueOf turns the number into text, so setText never takes it as a resource id.
        holder.tvQuantidade.setText(String.valueOf(produtoFilho.quantidade));
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions; setHasStableIds is never called, so RecyclerView does not depend on
        // them.
        return position;
    }

    @Override
    public int getItemCount() {
        // The list must not be null; CorAdapter passes an empty list in its place.
        return produtosFilho.size();
    }

    static class GradeViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTamanho;
        final TextView tvQuantidade;

        GradeViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTamanho = itemView.findViewById(R.id.tvTamanho);
            tvQuantidade = itemView.findViewById(R.id.tvQuantidade);
        }
    }
}
