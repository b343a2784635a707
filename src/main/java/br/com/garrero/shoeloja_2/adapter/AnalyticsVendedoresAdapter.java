/*
 * Ranks salespeople as rows of adapter_analytics_vendedores, labelling each row with its 1-based
 * place and name. Three value columns are chosen by the indicador code given to the constructor.
 * Currency values go through a DecimalFormat built from Utils.maskMoney(). Row clicks pass the
 * bound Vendedor itself to an optional listener, not a position.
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
import br.com.garrero.shoeloja_2.model.Vendedor;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class AnalyticsVendedoresAdapter extends RecyclerView.Adapter<AnalyticsVendedoresAdapter.AnalyticsVendedoresViewHolder> {

    /**
     * One formatter per adapter, built from the pattern Utils.maskMoney() returns and reused by
     * every bind.
     */
    private final DecimalFormat DECIMALFORMAT = new DecimalFormat(Utils.maskMoney());

    private final Context context;
    private final List<Vendedor> vendedores;
    /**
     * Selects the column set: "V", "P", or anything else. It must not be null, because equals is
     * called on it.
     */
    private final String indicador;
    private final OnVendedorClickListener onVendedorClickListener;

    public AnalyticsVendedoresAdapter(Context context, List<Vendedor> vendedores, String indicador, OnVendedorClickListener onVendedorClickListener) {
        this.context = context;
        this.vendedores = vendedores;
        this.indicador = indicador;
        this.onVendedorClickListener = onVendedorClickListener;
    }

    @NonNull
    @Override
    public AnalyticsVendedoresViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_analytics_vendedores, parent, false);
        return new AnalyticsVendedoresViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AnalyticsVendedoresViewHolder holder, int position) {
        Vendedor v = vendedores.get(position);

        // The place is position + 1 substituted into the fa_posicao_texto string, so the first
        // list element is ranked 1 and the ranking follows the list order as given.
        holder.tvPosicao.setText(context.getString(R.string.fa_posicao_texto, String.valueOf(position + 1)));
        holder.tvNome.setText(v.nome);

        // "V" shows sold value, quantity and average; "P" shows pa as money, attendances and
        // quantity; any other code shows ticket, attendances and sold value. The same three views
        // serve every mode, so their meaning depends on indicador.
        if(indicador.equals("V")){
            holder.tvValor.setText(DECIMALFORMAT.format(v.valorVendido));
            holder.tvQtd.setText(String.valueOf(v.quantidade));
            holder.tvMedio.setText(DECIMALFORMAT.format(v.medio));
        } else if(indicador.equals("P")){
            holder.tvValor.setText(DECIMALFORMAT.format(v.pa));
            holder.tvQtd.setText(String.valueOf(v.atendimento));
            holder.tvMedio.setText(String.valueOf(v.quantidade));
        } else {
            holder.tvValor.setText(DECIMALFORMAT.format(v.ticket));
            holder.tvQtd.setText(String.valueOf(v.atendimento));
            holder.tvMedio.setText(DECIMALFORMAT.format(v.valorVendido));
        }

        // The listener is checked at click time, and the Vendedor captured in this bind is the one
        // passed to it.
        holder.itemView.setOnClickListener(v2 -> {
            if(onVendedorClickListener != null){
                onVendedorClickListener.onVendedorClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return vendedores != null ? vendedores.size() : 0;
    }

    class AnalyticsVendedoresViewHolder extends RecyclerView.ViewHolder{

        private final TextView tvPosicao, tvNome, tvValor, tvQtd, tvMedio, tvMeta;

        AnalyticsVendedoresViewHolder(@NonNull View itemView) {
            super(itemView);
            tvPosicao = itemView.findViewById(R.id.tvPosicao);
            tvNome = itemView.findViewById(R.id.tvNome);
            tvValor = itemView.findViewById(R.id.tvValor);
            tvQtd = itemView.findViewById(R.id.tvQtd);
            tvMedio = itemView.findViewById(R.id.tvMedio);
            tvMeta = itemView.findViewById(R.id.tvMeta);
        }
    }

    public interface OnVendedorClickListener{
        void onVendedorClick(Vendedor v);
    }
}
