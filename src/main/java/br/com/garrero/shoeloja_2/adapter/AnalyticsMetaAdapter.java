/*
 * Shows one row per category in item_analytics_meta with its name, target value, percentage of
 * target reached and a colored strip. onBindViewHolder reads the target and its percentage from
 * the list element. It colors the strip with the same hue rule as AnalyticsCategoriaAdapter, so
 * one category name gets one color on both lists. The list must not be null.
 */
package br.com.garrero.shoeloja_2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.CategoriaNew;

import java.text.DecimalFormat;
import java.util.List;

public class AnalyticsMetaAdapter extends RecyclerView.Adapter<AnalyticsMetaAdapter.ViewHolder> {
    private final Context context;
    private final List<CategoriaNew.RetCategoria> listaCategorias;
    /**
     * Grouping with two fixed decimals in the default locale; 0 formats as 0.00 and 1500 as
     * 1,500.00 in an English locale.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("###,##0.00");

    public AnalyticsMetaAdapter(Context context, List<CategoriaNew.RetCategoria> listaCategorias) {
        this.context = context;
        this.listaCategorias = listaCategorias;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_analytics_meta, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CategoriaNew.RetCategoria catg = listaCategorias.get(position);

        holder.tvCategoria.setText(catg.getCategoria());
        holder.tvMeta.setText(decimalFormat.format(catg.getMeta()));
        // Two decimals without a percent sign; the default locale decides the decimal separator.
        holder.tvPercMeta.setText(String.format("%.2f", catg.getPercMeta()));

        int color = getCategoriaColor(catg.getCategoria());
        holder.vCategIndicator.setBackgroundColor(color);
    }

    @Override
    public int getItemCount() {
        return listaCategorias.size();
    }

    /**
     * The hashCode remainder 0..359 is shifted by 120 when it is below 60 or above 300: a
     * remainder of 10 gives hue 130, 310 gives 190, and 90 stays 90.
     */
    private int getCategoriaColor(String categoria) {
        float hue = Math.abs(categoria.hashCode()) % 360;
        if (hue < 60 || hue > 300) {
            if (hue < 60) {
                hue += 120;
            } else {
                hue -= 120;
            }
        }
        return Color.HSVToColor(new float[]{hue, 0.8f, 0.7f});
    }

    /**
     * Only the strip, name, percentage and target views are looked up from the layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView tvCategoria, tvQuantidade, tvPercParcial, tvPercMeta, tvMeta;
        public View vCategIndicator;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            vCategIndicator = itemView.findViewById(R.id.vCategIndicator);
            tvCategoria = itemView.findViewById(R.id.tvCategNome);
            tvPercMeta = itemView.findViewById(R.id.tvMetaPerc);
            tvMeta = itemView.findViewById(R.id.tvMetaValor);
        }
    }
}
