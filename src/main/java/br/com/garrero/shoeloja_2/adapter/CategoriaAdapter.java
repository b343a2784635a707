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

import java.util.List;

/**
 * Category rows show the name, the target and partial sales percentages, the quantity, and a side
 * stripe colored from the category name.
 */
public class CategoriaAdapter extends RecyclerView.Adapter<CategoriaAdapter.CategoriaViewHolder> {
    private final List<CategoriaNew.RetCategoria> listaCategorias;
    private final Context context;

    // Construtor
    public CategoriaAdapter(Context context, List<CategoriaNew.RetCategoria> listaCategorias) {
        this.context = context;
        this.listaCategorias = listaCategorias;
    }

    @NonNull
    @Override
    public CategoriaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_categoria, parent, false);
        return new CategoriaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoriaViewHolder holder, int position) {
        CategoriaNew.RetCategoria categorias = listaCategorias.get(position);

        // Definir nome da categoria
        holder.tvNomeCategoria.setText(categorias.getCategoria());

        // Definir valor formatado
        holder.tvValorCategoria.setText(context.getString(R.string.fm_venda_perc, prcVendaCateg(categorias.getPercMeta()), prcVendaCateg(categorias.getPercParcial())));

        // Definir quantidade
        holder.tvQuantidadeCategoria.setText(String.format("%d", categorias.getQuantidade()));

        // Definir cor da stripe lateral com base no nome da categoria
        holder.vSbCategoria.setBackgroundColor(getCategoriaColor(categorias.getCategoria()));
    }

    /**
     * Percentages above zero use the fm_prcVenda format. Zero or negative values show the fixed
     * text "0,0".
     */
    private String prcVendaCateg(double perc){
        if(perc > 0){
            return context.getString(R.string.fm_prcVenda, perc);
        }else{
            return "0,0";
        }
    }

    @Override
    public int getItemCount() {
        return listaCategorias.size();
    }

    // ViewHolder
    public class CategoriaViewHolder extends RecyclerView.ViewHolder {
        public View vSbCategoria;
        public TextView tvNomeCategoria, tvValorCategoria, tvQuantidadeCategoria;

        public CategoriaViewHolder(@NonNull View itemView) {
            super(itemView);
            vSbCategoria = itemView.findViewById(R.id.vSbCategoria);
            tvNomeCategoria = itemView.findViewById(R.id.tvNomeCategoria);
            tvValorCategoria = itemView.findViewById(R.id.tvValorCategoria);
            tvQuantidadeCategoria = itemView.findViewById(R.id.tvQuantidadeCategoria);
        }
    }

    // Método para gerar cor baseada no nome da categoria
    private int getCategoriaColor(String categoria) {
        // Converter o nome para um número consistente
        int hash = Math.abs(categoria.hashCode());

        // Usar o hash para definir a hue
        float hue = (hash % 360) / 1.0f;

        // Evitar hues abaixo de 60 ou acima de 300 graus no círculo de cores
        if (hue < 60 || hue > 300) {
            // Deslocar a hue 120 graus para dentro da faixa permitida
            if (hue < 60) {
                // A hue below 60 lands in 120–179. For example, hash 400 gives 400 % 360 = 40,
                // which shifts to 160.
                hue += 120;
            } else {
                // A hue above 300 lands in 181–239, so every result stays within 60–300 degrees.
                // The same name always yields the same color.
                hue -= 120;
            }
        }

        // Valores fixos para saturação e brilho para manter as cores vibrantes
        float saturation = 0.8f;  // 80% de saturação
        float brightness = 0.7f;  // 70% de brilho

        // Converter HSV para RGB
        return Color.HSVToColor(new float[]{hue, saturation, brightness});
    }
}
