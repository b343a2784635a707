/*
 * Binds a list of Campanha objects to RecyclerView cards, each showing title, period, rules,
 * metric label, an ATIVA/ENCERRADA status badge and a ranking table built by inflating one
 * item_ranking row per Participante. The adapter keeps the context, the list and the current
 * operator's name given at construction, and reads the list directly on every call. When the
 * stored access profile is not the manager type, ranking rows whose participant name equals
 * operadorAtual are highlighted.
 */
package br.com.garrero.shoeloja_2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.Campanha;
import br.com.garrero.shoeloja_2.model.Participante;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.util.List;

public class CampanhaAdapter extends RecyclerView.Adapter<CampanhaAdapter.CampanhaViewHolder> {

    /**
     * Kept by reference, not copied; getItemCount and onBindViewHolder read it directly, so
     * callers must notify the adapter after changing it.
     */
    private final List<Campanha> campanhas;
    /**
     * Matched against Participante.getNome() with exact, case-sensitive equals to pick highlighted
     * rows; a null value never matches.
     */
    private final String operadorAtual;
    private final Context context;

    public CampanhaAdapter(Context context, List<Campanha> campanhas, String operadorAtual) {
        this.context = context;
        this.campanhas = campanhas;
        this.operadorAtual = operadorAtual;
    }

    @NonNull
    @Override
    public CampanhaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_campanha, parent, false);
        return new CampanhaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CampanhaViewHolder holder, int position) {
        Campanha campanha = campanhas.get(position);
        // Built on every bind; its stored access profile decides below whether the current
        // operator's row is highlighted.
        PrefsUtils prefsUtils = new PrefsUtils(context);

        holder.tvTitulo.setText(campanha.getTitulo());
        // No date parsing happens here; both getter values go into the template exactly as
        // returned.
        holder.tvPeriodo.setText(String.format("De %s a %s", campanha.getDataInicio(), campanha.getDataFim()));
        holder.tvRegras.setText(campanha.getRegras());
        holder.tvMetricaTitulo.setText(campanha.getTipoMetrica());

        // The store header label comes from the first ranked participant. With an empty ranking,
        // it is cleared, so a reused card drops the previous campaign's label.
        if (!campanha.getRanking().isEmpty()) {
            Participante exemplo = campanha.getRanking().get(0);
            holder.tvLojaTitulo.setText(exemplo.getLojaTitulo());
        } else {
            holder.tvLojaTitulo.setText("");
        }

        // Status da campanha
        if (campanha.getAtiva()) {
            holder.tvStatusCampanha.setText("ATIVA");
            holder.layoutStatus.setBackgroundResource(R.drawable.bg_status_ativa);
        } else {
            holder.tvStatusCampanha.setText("ENCERRADA");
            holder.layoutStatus.setBackgroundResource(R.drawable.bg_status_encerrada);
        }

        // Needed because holders are recycled: without clearing, a card reused for another
        // campaign would keep its old rows and append the new ones after them.
        holder.layoutRanking.removeAllViews();
        for (Participante p : campanha.getRanking()) {
            // Inflated with the ranking container as parent but attachToRoot false, so the row
            // gets LinearLayout params and is attached only by addView at the end of the loop.
            View rowView = LayoutInflater.from(context).inflate(R.layout.item_ranking, holder.layoutRanking, false);

            TextView tvPosicao = rowView.findViewById(R.id.tvPosicao);
            TextView tvOperador = rowView.findViewById(R.id.tvOperador);
            TextView tvMetrica = rowView.findViewById(R.id.tvMetrica);
            TextView tvLoja = rowView.findViewById(R.id.tvLoja);

            tvPosicao.setText(String.valueOf(p.getPosicao()));
            tvOperador.setText(p.getNome());
            tvMetrica.setText(p.getMetricaFormatada());
            tvLoja.setText(p.getLojaConteudo());

            // Only the first character of the stored profile is compared with the manager access
            // type, so the profile string must be non-empty or substring throws. A manager sees no
            // highlight; anyone else sees every row whose name equals operadorAtual, so two
            // participants with the same name are both highlighted.
            if(!prefsUtils.isPerfilAcesso().substring(0,1).equals(Utils.getTpAcesso(R.string.gerente)) &&
                    p.getNome().equals(operadorAtual)){
                // Destaque para o operador atual
                rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                tvPosicao.setTextColor(Color.WHITE);
                tvOperador.setTextColor(Color.WHITE);
                tvLoja.setTextColor(Color.WHITE);
                tvMetrica.setTextColor(Color.WHITE);

                tvOperador.setText(p.getNome() + " (Você)");
                // Keeps the row's current typeface and only adds bold.
                tvOperador.setTypeface(tvOperador.getTypeface(), Typeface.BOLD);
            } else {
                rowView.setBackgroundColor(Color.TRANSPARENT);
                tvPosicao.setTextColor(ContextCompat.getColor(context, R.color.white));
                tvOperador.setTextColor(ContextCompat.getColor(context, R.color.white));
                tvLoja.setTextColor(ContextCompat.getColor(context, R.color.white));
                tvMetrica.setTextColor(ContextCompat.getColor(context, R.color.white));

            }

            holder.layoutRanking.addView(rowView);
        }
    }

    @Override
    public int getItemCount() {
        // No null check here, unlike a null-safe count: the list given to the constructor must not
        // be null.
        return campanhas.size();
    }

    /**
     * Looks up the card's views once per inflated item so each bind reuses them instead of calling
     * findViewById again.
     */
    static class CampanhaViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitulo, tvPeriodo, tvRegras, tvMetricaTitulo, tvLojaTitulo, tvStatusCampanha;
        LinearLayout layoutRanking, layoutStatus;

        public CampanhaViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitulo = itemView.findViewById(R.id.tvTituloCampanha);
            tvPeriodo = itemView.findViewById(R.id.tvPeriodoCampanha);
            tvRegras = itemView.findViewById(R.id.tvRegrasCampanha);
            tvMetricaTitulo = itemView.findViewById(R.id.tvMetricaTitulo);
            tvLojaTitulo = itemView.findViewById(R.id.tvLojaTitulo);
            tvStatusCampanha = itemView.findViewById(R.id.tvStatusCampanha);
            layoutRanking = itemView.findViewById(R.id.layoutRanking);
            layoutStatus = itemView.findViewById(R.id.layoutStatus);
        }
    }
}
