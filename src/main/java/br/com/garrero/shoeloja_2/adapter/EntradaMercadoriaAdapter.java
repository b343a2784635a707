/*
 * Binds each pending Nota to a row from adapter_entrada_mercadoria, showing its number and series,
 * its supplier and its issue date. Rows have no click handling, and the list is read as given,
 * with no copying.
 */
package br.com.garrero.shoeloja_2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.Nota;
import br.com.garrero.shoeloja_2.utils.Utils;

/**
 * The pending goods-receipt notes: number and series, supplier and issue date.
 */
public class EntradaMercadoriaAdapter extends RecyclerView.Adapter<EntradaMercadoriaAdapter.NotaViewHolder> {
    private final Context context;
    private final List<Nota> notas;

    public EntradaMercadoriaAdapter(Context context, List<Nota> notas) {
        this.context = context;
        this.notas = notas;
    }

    @NonNull
    @Override
    public NotaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NotaViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_entrada_mercadoria, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NotaViewHolder holder, int position) {
        Nota nota = notas.get(position);
        // Formats acti_co_dois_texto with the note's number and series, in that order.
        holder.tvNumDanfe.setText(context.getString(R.string.acti_co_dois_texto, nota.notaNumero, nota.notaSerie));
        holder.tvFornecedor.setText(nota.fornecedorDesc);
        // A null issue date shows empty text rather than throwing.
        holder.tvEmissao.setText(nota.emissao != null ? new SimpleDateFormat(Utils.formatoData()).format(nota.emissao) : "");
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return notas != null ? notas.size() : 0;
    }

    static class NotaViewHolder extends RecyclerView.ViewHolder {
        final TextView tvNumDanfe;
        final TextView tvFornecedor;
        final TextView tvEmissao;

        NotaViewHolder(@NonNull View itemView) {
            super(itemView);
            tvNumDanfe = itemView.findViewById(R.id.tvNumDanfe);
            tvFornecedor = itemView.findViewById(R.id.tvFornecedor);
            tvEmissao = itemView.findViewById(R.id.tvEmissao);
        }
    }
}
