/*
 * Shows one row per stock-grid entry in a RecyclerView. Each EstoqueGrade in the list given at
 * construction is bound to a row inflated from item_tamanho, filling three text views with its
 * size, quantity and stock values. The list is held by reference, not copied, so the caller owns
 * it and must tell the adapter when it changes.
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
import br.com.garrero.shoeloja_2.model.EstoqueGrade;

import java.util.List;

public class TamanhoAdapter extends RecyclerView.Adapter<TamanhoAdapter.ViewHolder> {

    private final Context context;
    /**
     * Read on every bind and every count. A null list yields zero rows in getItemCount rather than
     * an error.
     */
    private final List<EstoqueGrade> tamanhos;

    public TamanhoAdapter(Context context, List<EstoqueGrade> tamanhos) {
        this.context = context;
        this.tamanhos = tamanhos;
    }

    @NonNull
    @Override
    public TamanhoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tamanho, parent, false);
        return new TamanhoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TamanhoAdapter.ViewHolder holder, int position) {

        EstoqueGrade tamanho = tamanhos.get(position);

        holder.tvTamanho.setText(tamanho.tamanho);
        // Numbers go through String.valueOf because TextView.setText(int) would treat a bare int
        // as a string resource id.
        holder.tvQtdTamanho.setText(String.valueOf(tamanho.quantidade));
        holder.tvEstoque.setText(String.valueOf(tamanho.estoque));
    }

    @Override
    public int getItemCount() {
        return tamanhos != null ? tamanhos.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTamanho, tvQtdTamanho, tvEstoque;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvTamanho = itemView.findViewById(R.id.tvTamanho);
            tvQtdTamanho = itemView.findViewById(R.id.tvQtdTamanho);
            tvEstoque = itemView.findViewById(R.id.tvEstoqueTamanho);
        }
    }
}
