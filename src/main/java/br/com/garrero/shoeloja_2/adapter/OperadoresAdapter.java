/*
 * Shows Operadores records as clickable RecyclerView rows inflated from operadores_vinculados,
 * each with number, name, bag and time. The list is never null: both the constructor and
 * atualizarLista replace null with an empty list. A tap on a row passes that row's Operadores
 * object to the optional listener.
 */
package br.com.garrero.shoeloja_2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.Operadores;

import java.util.ArrayList;
import java.util.List;

public class OperadoresAdapter extends RecyclerView.Adapter<OperadoresAdapter.OperadoresViewHolder> {

    private List<Operadores> operadores;
    private final OnOperadorClickListener listener;

    public interface OnOperadorClickListener {
        void onOperadorClick(Operadores operador);
    }

    public OperadoresAdapter(List<Operadores> operadores, OnOperadorClickListener listener) {
        // Null becomes an empty list, so getItemCount and bind never have to check for null.
        this.operadores = operadores != null ? operadores : new ArrayList<>();
        this.listener = listener;
    }

    @NonNull
    @Override
    public OperadoresViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.operadores_vinculados, parent, false);
        return new OperadoresViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OperadoresViewHolder holder, int position) {
        Operadores operador = operadores.get(position);
        holder.textNumero.setText(operador.getNumero());
        holder.textNome.setText(operador.getNome());
        holder.textBag.setText(operador.getBag());
        holder.textHora.setText(operador.getHora());

        // The listener is reset on every bind, so a recycled row always reports the operator it
        // currently shows. It captures the object itself, not its position.
        holder.itemView.setOnClickListener(v -> {
            // With no listener, taps are ignored.
            if (listener != null) {
                listener.onOperadorClick(operador);
            }
        });
    }

    @Override
    public int getItemCount() {
        return operadores.size();
    }

    /**
     * Swaps the list reference, with null treated as empty, and redraws every row. The caller's
     * list is kept, not copied.
     */
    public void atualizarLista(List<Operadores> novaLista) {
        this.operadores = novaLista != null ? novaLista : new ArrayList<>();
        notifyDataSetChanged();
    }

    static class OperadoresViewHolder extends RecyclerView.ViewHolder {

        TextView textNumero, textNome, textBag, textHora;

        public OperadoresViewHolder(@NonNull View itemView) {
            super(itemView);
            textNumero = itemView.findViewById(R.id.text_numero);
            textNome = itemView.findViewById(R.id.text_nome);
            textBag = itemView.findViewById(R.id.text_bag);
            textHora = itemView.findViewById(R.id.text_hora);
        }
    }
}
