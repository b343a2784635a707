/*
 * Shows one row per category result in item_analytics_categoria with name, quantity, sales value,
 * share percentage and a colored strip. The view holder looks the views up once, and
 * onBindViewHolder fills them from the list element. The strip color is derived from the category
 * name alone, so a given name always gets the same color. The list must be non-null, because
 * getItemCount reads its size directly.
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

public class AnalyticsCategoriaAdapter extends RecyclerView.Adapter<AnalyticsCategoriaAdapter.ViewHolder> {
    private final Context context;
    private final List<CategoriaNew.RetCategoria> listaCategorias;
    /**
     * Grouping with exactly two decimals, using the default locale's symbols: 1234.5 becomes
     * 1,234.50 in an English locale or 1.234,50 in Brazilian Portuguese.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("###,##0.00");

    public AnalyticsCategoriaAdapter(Context context, List<CategoriaNew.RetCategoria> listaCategorias) {
        this.context = context;
        this.listaCategorias = listaCategorias;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_analytics_categoria, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CategoriaNew.RetCategoria catg = listaCategorias.get(position);

        holder.tvCategoria.setText(catg.getCategoria());
        holder.tvQuantidade.setText(String.valueOf(catg.getQuantidade()));
        holder.tvVenda.setText(decimalFormat.format(catg.getVenda()));
        // Two decimals in the default locale, with no percent sign added: 12.5 shows as 12.50.
        holder.tvPercParcial.setText(String.format("%.2f", catg.getPercParcial()));

        int color = getCategoriaColor(catg.getCategoria());
        holder.vCategIndicator.setBackgroundColor(color);
    }

    @Override
    public int getItemCount() {
        return listaCategorias.size();
    }

    /**
     * Takes the name's hashCode modulo 360 as a hue, then moves hues under 60 up by 120 and hues
     * over 300 down by 120, which keeps strips away from the red end of the wheel. For example, a
     * remainder of 30 becomes 150, 330 becomes 210, and 200 is kept. Saturation 0.8 and value 0.7
     * are fixed for every category.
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

    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView tvCategoria, tvQuantidade, tvVenda, tvPercParcial, tvPercMeta;
        public View vCategIndicator;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            vCategIndicator = itemView.findViewById(R.id.vCategIndicator);
            tvCategoria = itemView.findViewById(R.id.tvCategNome);
            tvQuantidade = itemView.findViewById(R.id.tvCategQtd);
            tvVenda = itemView.findViewById(R.id.tvCategVenda);
            tvPercParcial = itemView.findViewById(R.id.tvCategParticipacao);
        }
    }
}
