/*
 * Lists payments in a RecyclerView, one row per Pagamento showing its payment method and amount
 * paid. Rows are inflated from the parent's context, so the adapter needs no Context of its own.
 */
package br.com.garrero.shoeloja_2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.Pagamento;

import java.util.List;

public class PagamentoAdapter extends RecyclerView.Adapter<PagamentoAdapter.ViewHolder> {

    private final List<Pagamento> listaPagamentos;

    public PagamentoAdapter(List<Pagamento> listaPagamentos) {
        this.listaPagamentos = listaPagamentos;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.linha_pagamento, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Pagamento pagamento = listaPagamentos.get(position);
        holder.tvFormaPagamento.setText(pagamento.getFormaPagamento());
        // Two decimals in the device's default locale, so 12.5 becomes "R$ 12.50" or "R$ 12,50"
        // depending on that locale.
        holder.tvValorPago.setText(String.format("R$ %.2f", pagamento.getValorPago()));
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since size() is called on it directly.
        return listaPagamentos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvFormaPagamento, tvValorPago;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvFormaPagamento = itemView.findViewById(R.id.tvFormaPagamento);
            tvValorPago = itemView.findViewById(R.id.tvValorPago);
        }
    }
}
