/*
 * Shows one row per Cor of produtoPai.cores, and each row holds a horizontal RecyclerView that
 * lists that colour's sizes through GradeAdapter. The parent product is read on each call, so its
 * colour list must not change without a notify.
 */
package br.com.garrero.shoeloja_2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.Cor;
import br.com.garrero.shoeloja_2.model.ProdutoPai;

/**
 * The colours of a product, each with its description and size grid.
 */
public class CorAdapter extends RecyclerView.Adapter<CorAdapter.CorViewHolder> {
    private final Context context;
    private final ProdutoPai produtoPai;

    public CorAdapter(Context context, ProdutoPai produtoPai) {
        this.context = context;
        this.produtoPai = produtoPai;
    }

    @NonNull
    @Override
    public CorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CorViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_cor, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CorViewHolder holder, int position) {
        Cor cor = produtoPai.cores.get(position);
        // Formats frag_cp_descCor with the colour's codigo and descricaoErp.
        holder.tvDescCor.setText(context.getString(R.string.frag_cp_descCor, cor.codigo, cor.descricaoErp));
        // A new layout manager and GradeAdapter on every bind, so a recycled row shows the new
        // colour's sizes and not the old ones. A null produtoFilho becomes an empty list, because
        // GradeAdapter calls size() on it.
        holder.rvGrade.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        holder.rvGrade.setAdapter(new GradeAdapter(context, cor.produtoFilho != null ? cor.produtoFilho : new ArrayList<>()));
    }

    @Override
    public int getItemCount() {
        // A null colour list counts as zero rows, so onBindViewHolder never indexes into it.
        return produtoPai.cores != null ? produtoPai.cores.size() : 0;
    }

    static class CorViewHolder extends RecyclerView.ViewHolder {
        final TextView tvDescCor;
        final RecyclerView rvGrade;

        CorViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDescCor = itemView.findViewById(R.id.tvDescCor);
            rvGrade = itemView.findViewById(R.id.rvGrade);
        }
    }
}
