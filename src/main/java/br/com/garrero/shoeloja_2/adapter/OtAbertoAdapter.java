/*
 * Shows TransfNota records as clickable RecyclerView rows inflated from adapter_ot_aberto. Each
 * row shows the transfer number, the issue date, and the destination store code with its
 * description. Taps go to an optional listener with the row's view and the position it was bound
 * at. A null list shows as empty.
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
import br.com.garrero.shoeloja_2.model.TransfNota;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

public class OtAbertoAdapter extends RecyclerView.Adapter<OtAbertoAdapter.OtAbertoViewHolder> {

    private final Context context;
    private final List<TransfNota> transfNotas;
    private final OtAbertoClickListener otAbertoClickListener;

    public interface OtAbertoClickListener {
        void onClickOtAberto(View view, int position);
    }

    public OtAbertoAdapter(Context context, List<TransfNota> transfNotas, OtAbertoClickListener otAbertoClickListener) {
        this.context = context;
        this.transfNotas = transfNotas;
        this.otAbertoClickListener = otAbertoClickListener;
    }

    @NonNull
    @Override
    public OtAbertoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_ot_aberto, parent, false);
        return new OtAbertoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OtAbertoViewHolder holder, int position) {
        TransfNota transfNota = transfNotas.get(position);

        holder.tvNumOt.setText(transfNota.otNumero);
        // A new SimpleDateFormat is made per bind with the date-only pattern from
        // Utils.formatoData, in the default locale.
        holder.tvEmissao.setText(new SimpleDateFormat(Utils.formatoData())
                .format(transfNota.emissao));
        // The destination store code and description fill the two format arguments of
        // frag_tm_desc_2.
        holder.tvFilDestino.setText(
                context.getString(
                        R.string.frag_tm_desc_2,
                        transfNota.codLojaDestino,
                        transfNota.descLojaDestino
                )
        );

        // The click handler is set only when a listener exists, and it reports the position
        // captured at this bind.
        if (otAbertoClickListener != null) {
            holder.view.setOnClickListener(v ->
                    otAbertoClickListener.onClickOtAberto(holder.view, position));
        }
    }

    @Override
    public int getItemCount() {
        return transfNotas != null ? transfNotas.size() : 0;
    }


    /**
     * Declared as a non-static inner class, so each holder keeps an implicit reference to its
     * adapter.
     */
    class OtAbertoViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the row's root view, which receives the click handler and is passed to the
         * listener.
         */
        private final View view;
        private final TextView tvNumOt;
        private final TextView tvFilDestino;
        private final TextView tvEmissao;

        OtAbertoViewHolder(@NonNull View itemView) {
            super(itemView);
            this.view = itemView;
            tvNumOt = itemView.findViewById(R.id.tvNumOt);
            tvFilDestino = itemView.findViewById(R.id.tvFilDestino);
            tvEmissao = itemView.findViewById(R.id.tvEmissao);
        }
    }
}
