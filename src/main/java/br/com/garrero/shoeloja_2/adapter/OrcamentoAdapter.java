/*
 * Shows Orcamento records as RecyclerView rows inflated from adapter_orcamento. Each row shows the
 * code, client, date and time, and a total whose visibility depends on the stored access profile.
 * A coloured status bar marks finished, open or cancelled budgets, and a marker flags records not
 * yet synchronized. Clicks and long presses go to an optional listener together with the row's
 * root view and the position it was bound at. The list is held by reference, and a null list shows
 * as empty.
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
import br.com.garrero.shoeloja_2.model.Orcamento;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class OrcamentoAdapter extends RecyclerView.Adapter<OrcamentoAdapter.OrcamentosViewHolder> {
    private final Context context;
    private final List<Orcamento> orcamentos;
    /**
     * One money formatter per adapter, built from the shared mask and reused for each row.
     */
    private final DecimalFormat DECIMALFORMAT = new DecimalFormat(Utils.maskMoney());
    private final OrcamentoOnClickListener orcamentoOnClickListener;
    /**
     * Both callbacks receive the row's root view and the adapter position captured when the row
     * was bound.
     */
    public interface OrcamentoOnClickListener {

        void onClickOrcamento(View view, int position);

        void onLongClickOrcamento(View view, int position);

    }


    public OrcamentoAdapter(Context context, List<Orcamento> orcamentos, OrcamentoOnClickListener orcamentoOnClickListener) {
        this.context = context;
        this.orcamentos = orcamentos;
        this.orcamentoOnClickListener = orcamentoOnClickListener;
    }

    @NonNull
    @Override
    public OrcamentosViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_orcamento, parent, false);
        return new OrcamentosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrcamentosViewHolder holder, int position) {
        Orcamento orcamento = orcamentos.get(position);
        holder.tvCodigoOrcamento.setText(context.getString(R.string.rv_textoCodigo, orcamento.codigo));
        holder.tvClienteOrcameno.setText(context.getString(R.string.rv_textoCliente, orcamento.cliente));
        // A new SimpleDateFormat is made per bind with the pattern from Utils.formatoDataHoraM and
        // the default locale.
        holder.tvDiaHoraOrcamento.setText(new SimpleDateFormat(Utils.formatoDataHoraM()).format(orcamento.dataHora));
        // Read on every bind, so a change to the stored profile shows up the next time rows are
        // rebound.
        PrefsUtils prefsUtils = new PrefsUtils(context);
        // Only the first character of the stored profile is compared with the manager access code.
        // On a match the formatted total is shown; otherwise the asterisk placeholder is shown. An
        // empty profile string makes substring throw.
        if (prefsUtils.isPerfilAcesso().substring(0, 1).equals(Utils.getTpAcesso(R.string.gerente))) {
            holder.tvValorOrcamento.setText(context.getString(R.string.rv_no_textoValor, DECIMALFORMAT.format(orcamento.valorTotal)));
        } else {
            holder.tvValorOrcamento.setText(context.getString(R.string.rv_valor_asterisco));
        }
        // Status is compared against three resource-derived values. Any other status leaves the
        // background as it was, so a recycled row keeps its previous colour. A null status throws.
        if (orcamento.status.equals(Utils.getStatusOrcamento(R.string.status_orc_finalizado))) {
            holder.vStatusOrcamento.setBackgroundResource(R.color.statusOrcamentoFinalizado);
        } else if (orcamento.status.equals(Utils.getStatusOrcamento(R.string.status_orc_aberto))) {
            holder.vStatusOrcamento.setBackgroundResource(R.color.statusOrcamentoAberto);
        } else if (orcamento.status.equals(Utils.getStatusOrcamento(R.string.status_orc_cancelado))) {
            holder.vStatusOrcamento.setBackgroundResource(R.color.statusOrcamentoCancelado);
        }

        // The flag is upper-cased and trimmed first, so " s" counts as synchronized. Anything
        // else, such as "N", shows the not-synchronized text.
        if (orcamento.integrado.toUpperCase().trim().equals("S")) {
            holder.tvTextoNaoSincronizado.setText(R.string.vazio);
        } else {
            holder.tvTextoNaoSincronizado.setText(R.string.nao_sincronizado);
        }

        // The listener is fixed for the adapter's life, so rows either all get click handlers or
        // none do. The position is the value captured at this bind.
        if (orcamentoOnClickListener != null) {
            holder.itemView.setOnClickListener(v ->
                    orcamentoOnClickListener.onClickOrcamento(holder.view, position)
            );
            holder.itemView.setOnLongClickListener(v -> {
                orcamentoOnClickListener.onLongClickOrcamento(holder.view, position);
                // Returning true consumes the long press, so the ordinary click is not also
                // delivered.
                return true;
            });
        }
    }

    @Override
    public int getItemCount() {
        return orcamentos != null ? orcamentos.size() : 0;
    }

    static class OrcamentosViewHolder extends RecyclerView.ViewHolder {
        /**
         * Keeps the root view so both callbacks can hand it to the listener.
         */
        private final View view;
        private final TextView tvCodigoOrcamento;
        private final TextView tvClienteOrcameno;
        private final TextView tvValorOrcamento;
        private final TextView tvDiaHoraOrcamento;
        private final TextView tvTextoNaoSincronizado;
        private final View vStatusOrcamento;

        OrcamentosViewHolder(@NonNull View itemView) {
            super(itemView);
            this.view = itemView;
            tvCodigoOrcamento = itemView.findViewById(R.id.tvCodigoOrcamento);
            tvClienteOrcameno = itemView.findViewById(R.id.tvClienteOrcamento);
            tvValorOrcamento = itemView.findViewById(R.id.tvValorOrcamento);
            tvDiaHoraOrcamento = itemView.findViewById(R.id.tvDiaHoraOrcamento);
            tvTextoNaoSincronizado = itemView.findViewById(R.id.tvTextoNaoSincronizado);
            vStatusOrcamento = itemView.findViewById(R.id.vStatusOrcamento);
        }
    }
}
