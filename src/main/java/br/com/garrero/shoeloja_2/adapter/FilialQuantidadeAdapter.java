/*
 * Shows a list of FilialQuantidade entries in a RecyclerView, one row per entry, each row inflated
 * from item_lojas and showing the branch text beside its quantity. The adapter keeps the list it
 * is given by reference. setData swaps in a new list and redraws every row. getItemCount and
 * onBindViewHolder both read whatever list is current, so that list must not be null.
 */
package br.com.garrero.shoeloja_2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.FilialQuantidade;

import java.util.List;

public class FilialQuantidadeAdapter extends RecyclerView.Adapter<FilialQuantidadeAdapter.FilialQuantidadeViewHolder> {
    private List<FilialQuantidade> filiaisQuantidades;

    public FilialQuantidadeAdapter(List<FilialQuantidade> filiaisQuantidades) {
        this.filiaisQuantidades = filiaisQuantidades;
    }

    /**
     * Replaces the list reference rather than copying it, then calls notifyDataSetChanged so every
     * visible row is rebound from the new list.
     */
    public void setData(List<FilialQuantidade> filiaisQuantidades) {
        this.filiaisQuantidades = filiaisQuantidades;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FilialQuantidadeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_lojas, parent, false);
        return new FilialQuantidadeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilialQuantidadeViewHolder holder, int position) {
        FilialQuantidade filialQuantidade = filiaisQuantidades.get(position);
        holder.bind(filialQuantidade);
    }

    @Override
    public int getItemCount() {
        return filiaisQuantidades.size();
    }

    public static class FilialQuantidadeViewHolder extends RecyclerView.ViewHolder {
        private final TextView textFilial;
        private final TextView textQuantidade;

        public FilialQuantidadeViewHolder(@NonNull View itemView) {
            super(itemView);
            textFilial = itemView.findViewById(R.id.text_filial);
            textQuantidade = itemView.findViewById(R.id.text_quantidade);
        }

        public void bind(FilialQuantidade filialQuantidade) {
            textFilial.setText(filialQuantidade.getFilial());
            // String.valueOf turns the quantity into its text form before it reaches setText, so
            // the row shows the number itself.
            textQuantidade.setText(String.valueOf(filialQuantidade.getQuantidade()));
        }
    }
}
