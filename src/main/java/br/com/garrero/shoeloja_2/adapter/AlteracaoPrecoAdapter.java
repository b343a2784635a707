/*
 * Binds each Produto to a row from adapter_alteracao_preco, and a tap on the row hands that
 * Produto to the listener. The list is held by reference and never copied or watched, so the
 * caller must notify or replace the adapter when it changes; AlteracaoPrecoFragment builds a new
 * adapter each time.
 */
package br.com.garrero.shoeloja_2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.Produto;
import br.com.garrero.shoeloja_2.utils.MaskUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

/**
 * Price changes: date, code, description, the price before and after (an arrow shows which way it
 * went) and the card price.
 */
public class AlteracaoPrecoAdapter extends RecyclerView.Adapter<AlteracaoPrecoAdapter.AlteracaoViewHolder> {
    private final Context context;
    private final List<Produto> produtos;
    private final OnClickListener clickListener;

    public AlteracaoPrecoAdapter(Context context, List<Produto> produtos, OnClickListener clickListener) {
        this.context = context;
        this.produtos = produtos;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public AlteracaoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AlteracaoViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_alteracao_preco, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AlteracaoViewHolder holder, int position) {
        Produto produto = produtos.get(position);
        // A null date shows empty text; otherwise a new SimpleDateFormat is built for each bind,
        // with the pattern from Utils.formatoData.
        holder.tvDataAlteracao.setText(produto.dataAlteracao != null ? new SimpleDateFormat(Utils.formatoData()).format(produto.dataAlteracao) : "");
        // Up only when the new price is strictly higher: 99.90 after 99.90, or 89.90 after 99.90,
        // shows the down arrow.
        holder.ivSetaAlteracao.setImageResource(produto.precoAtual > produto.precoAnterior ? R.drawable.ic_arrow_drop_up : R.drawable.ic_arrow_drop_down);
        holder.tvCodigo.setText(produto.codigo);
        holder.tvDescricao.setText(produto.descricao);
        holder.tvPrecoDe.setText(MaskUtils.addMaskMoney(produto.precoAnterior));
        holder.tvPrecoPor.setText(MaskUtils.addMaskMoney(produto.precoAtual));
        holder.tvPrecoShoeCard.setText(MaskUtils.addMaskMoney(produto.precoCart));
        // String.valueOf keeps the number from reaching setText(int), which would read an int as a
        // string resource id.
        holder.tvQuantidade.setText(String.valueOf(produto.quantidadeEstoque));
        // The lambda captures the Produto bound here, so a recycled row reports its current item;
        // a null listener throws only when a row is tapped.
        holder.itemView.setOnClickListener(v -> clickListener.onClickAlteracao(produto));
    }

    @Override
    public int getItemCount() {
        return produtos.size();
    }

    public interface OnClickListener {
        void onClickAlteracao(Produto produto);
    }

    static class AlteracaoViewHolder extends RecyclerView.ViewHolder {
        final TextView tvDataAlteracao, tvCodigo, tvDescricao, tvPrecoDe, tvPrecoPor, tvPrecoShoeCard, tvQuantidade;
        final ImageView ivSetaAlteracao;

        /**
         * Looks each view up once per holder, not on every bind.
         */
        AlteracaoViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDataAlteracao = itemView.findViewById(R.id.tvDataAlteracao);
            ivSetaAlteracao = itemView.findViewById(R.id.ivSetaAlteracao);
            tvCodigo = itemView.findViewById(R.id.tvCodigo);
            tvDescricao = itemView.findViewById(R.id.tvDescricao);
            tvPrecoDe = itemView.findViewById(R.id.tvPrecoDe);
            tvPrecoPor = itemView.findViewById(R.id.tvPrecoPor);
            tvPrecoShoeCard = itemView.findViewById(R.id.tvPrecoShoeCard);
            tvQuantidade = itemView.findViewById(R.id.tvQuantidade);
        }
    }
}
