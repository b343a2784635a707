/*
 * Lists exchanges (Troca) in a RecyclerView, binding each to an adapter_troca row and forwarding
 * taps and long presses to a listener the caller supplies. onBindViewHolder builds every visible
 * field from the Troca at that position: code, client name, emission date and time, value
 * formatted as money, the linked budget code, a status colour strip and a not-synced marker. Each
 * field is written on both branches of its condition, so a recycled holder never keeps text or
 * colour from the row it showed before. The listener is optional; without it the rows are not
 * clickable.
 */
package br.com.garrero.shoeloja_2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.Troca;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class TrocaAdapter extends RecyclerView.Adapter<TrocaAdapter.TrocasViewHolder> {

    private final Context context;
    private final List<Troca> trocas;
    private final TrocaOnClickListener trocaOnClickListener;
    /**
     * Built once per adapter from the money pattern in Utils and reused for every row's value.
     */
    private final DecimalFormat DECIMALFORMAT = new DecimalFormat(Utils.maskMoney());

    public TrocaAdapter(Context context, List<Troca> trocas, TrocaOnClickListener trocaOnClickListener) {
        this.context = context;
        this.trocas = trocas;
        this.trocaOnClickListener = trocaOnClickListener;
    }

    @NonNull
    @Override
    public TrocasViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_troca, parent, false);
        return new TrocasViewHolder(view);
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public void onBindViewHolder(@NonNull TrocasViewHolder holder, int position) {
        Troca troca = trocas.get(position);

        holder.tvCodigoTroca.setText(context.getString(R.string.rv_textoCodigo, troca.codigo));

        // A client name equal to the literal "anyType{}" is shown as an empty name, filling the
        // same label template.
        if (troca.cliente.nome.equals("anyType{}")) {
            holder.tvClienteTroca.setText(context.getString(R.string.rv_textoCliente, ""));
        } else {
            holder.tvClienteTroca.setText(context.getString(R.string.rv_textoCliente, troca.cliente.nome));
        }

        // The date-time pattern comes from Utils, and a new formatter is built on each bind.
        SimpleDateFormat dia_hora = new SimpleDateFormat(Utils.formatoDataHoraM());

        String dataTroca = dia_hora.format(troca.emissao);
        holder.tvDiaHoraTroca.setText(dataTroca);

        holder.tvValorTroca.setText(context.getString(R.string.rv_no_textoValor, DECIMALFORMAT.format(troca.valorTroca)));

        // Trimming means a code made only of spaces also counts as absent and shows the "not
        // present" text.
        if (troca.orcamento.codigo.trim().isEmpty()) {
            holder.tvOrcamentoTroca.setText(R.string.rv_textoOrcamento_nao_consta);
        } else {
            holder.tvOrcamentoTroca.setText(context.getString(R.string.rv_textoOrcamento, troca.orcamento.codigo));
        }

        // Only the open and authorised statuses set a colour; any other status clears the
        // background a reused holder may still show.
        if (troca.status.equals(Utils.getStatusTroca(R.string.status_troca_aberto))) {
            holder.vStatusTroca.setBackgroundResource(R.color.statusTrocaAberta);
        } else if (troca.status.equals(Utils.getStatusTroca(R.string.status_troca_autorizado))) {
            holder.vStatusTroca.setBackgroundResource(R.color.statusTrocaAutorizada);
        } else {
            holder.vStatusTroca.setBackgroundResource(0);
        }

        // Case and surrounding spaces are ignored, so " s " counts as synced. Any other value
        // shows the not-synced label, and a synced row clears the label to the empty string
        // resource.
        if (!troca.integrado.toUpperCase().trim().equals("S")) {
            holder.tvTextoNaoSincronizado.setText(R.string.nao_sincronizado);
        } else {
            holder.tvTextoNaoSincronizado.setText(R.string.vazio);
        }

        // Both handlers pass the whole row view and the position bound here. The long press
        // returns true, so the event is consumed and no plain click follows it.
        if (trocaOnClickListener != null) {
            holder.itemView.setOnClickListener(view -> trocaOnClickListener.onClickTroca(holder.view, position));

            holder.itemView.setOnLongClickListener(view -> {
                trocaOnClickListener.onLongClickTroca(holder.view, position);
                return true;
            });
        }
    }

    @Override
    public int getItemCount() {
        return trocas != null ? trocas.size() : 0;
    }

    static class TrocasViewHolder extends RecyclerView.ViewHolder {

        /**
         * The same object as itemView, kept so the listener receives the row view.
         */
        private final View view;
        private final TextView tvCodigoTroca, tvOrcamentoTroca, tvClienteTroca, tvDiaHoraTroca, tvValorTroca, tvTextoNaoSincronizado;
        private final View vStatusTroca;

        TrocasViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;

            tvCodigoTroca = itemView.findViewById(R.id.tvCodigoTroca);
            tvOrcamentoTroca = itemView.findViewById(R.id.tvOrcamentoTroca);
            tvClienteTroca = itemView.findViewById(R.id.tvClienteTroca);
            tvDiaHoraTroca = itemView.findViewById(R.id.tvDiaHoraTroca);
            tvValorTroca = itemView.findViewById(R.id.tvValorTroca);
            tvTextoNaoSincronizado = itemView.findViewById(R.id.tvTextoNaoSincronizado);
            vStatusTroca = itemView.findViewById(R.id.vStatusTroca);
        }
    }

    public interface TrocaOnClickListener {
        void onClickTroca(View view, int posicao);

        void onLongClickTroca(View view, int posicao);
    }
}
