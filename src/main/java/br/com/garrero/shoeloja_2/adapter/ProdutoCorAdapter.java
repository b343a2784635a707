/*
 * Shows the colors of a product. Each row has the ERP and supplier descriptions, the total stock,
 * three prices, and a nested horizontal list of sizes handled by GradeAdapter. The constructor
 * copies the outer list and each color's child list, so later additions or removals in the
 * caller's lists don't change what is shown. Each bind sums the children's quantities, builds a
 * fresh GradeAdapter over another copy of them, and wires an optional click listener that reports
 * the row position.
 */
package br.com.garrero.shoeloja_2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.Cor;
import br.com.garrero.shoeloja_2.model.ProdutoFilho;
import br.com.garrero.shoeloja_2.utils.MaskUtils;

import java.util.ArrayList;
import java.util.List;

public class ProdutoCorAdapter extends RecyclerView.Adapter<ProdutoCorAdapter.CorViewHolder> {

    private final Context context;
    private final List<Cor> cores;
    private final CorAdapterOnClickListener clickListener;

    public ProdutoCorAdapter(Context context, List<Cor> cores, CorAdapterOnClickListener clickListener) {
        this.context = context;
        // A null list becomes empty, so cores is never null.
        this.cores = cores != null ? new ArrayList<>(cores) : new ArrayList<>();
        for (Cor cor : this.cores) {
            if (cor.produtoFilho != null) {
                // This replaces the field on the caller's own Cor objects. Only the outer list is
                // a new object; the Cor instances themselves are shared with the caller.
                cor.produtoFilho = new ArrayList<>(cor.produtoFilho);
            }
        }
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public CorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_produto_cor, parent, false);
        return new CorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CorViewHolder holder, int position) {
        Cor cor = cores.get(position);

        int quantInicialProdutoFilho = 0;
        if (cor.produtoFilho != null) {
            for (ProdutoFilho produtoFilho : cor.produtoFilho) {
                // The total is the sum of the child quantities, so children with 2, 3 and 5 show
                // 10. A null child list shows 0.
                quantInicialProdutoFilho += produtoFilho.quantidade;
            }
        }

        holder.tvDescCorErp.setText(context.getString(R.string.frag_cp_descCor, cor.codigo, cor.descricaoErp));
        holder.tvDescCorForn.setText(cor.descricaoFornecedor);
        holder.tvQuantTotal.setText(String.valueOf(quantInicialProdutoFilho));
        holder.tvPrecoDe.setText(MaskUtils.addMaskMoney(cor.precoAnterior));
        holder.tvPrecoPor.setText(MaskUtils.addMaskMoney(cor.precoAtual));
        holder.tvPrecoShoeCard.setText(MaskUtils.addMaskMoney(cor.precoGarreroCard));

        if (cor.produtoFilho != null && !cor.produtoFilho.isEmpty()) {
            List<ProdutoFilho> listFilhosCopy = new ArrayList<>(cor.produtoFilho);
            // A new copy and a new adapter on each bind keep every nested list independent of the
            // others.
            GradeAdapter gradeAdapter = new GradeAdapter(context, listFilhosCopy);
            // Stable ids must be enabled before setAdapter, because RecyclerView rejects this
            // change once the adapter has observers.
            gradeAdapter.setHasStableIds(true);
            holder.rvGrade.setAdapter(gradeAdapter);
            holder.rvGrade.setVisibility(View.VISIBLE);
            holder.rvGrade.getAdapter().notifyDataSetChanged();
        } else {
            // Hiding the grid when the children are null or empty means an earlier grid is not
            // left showing when the holder is rebound.
            holder.rvGrade.setVisibility(View.GONE);
        }

        if (clickListener != null) {
            // The position is the one captured at bind time. The listener is fixed for the
            // adapter's lifetime, so either every row gets a click handler or none does.
            holder.itemView.setOnClickListener(v -> clickListener.onClickCor(holder.itemView, position));
        }
    }

    @Override
    public int getItemCount() {
        return cores.size();
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the hash of the color code, so codigo must be non-null, and two codes
        // with equal hashes share an id. These ids take effect only if stable ids are enabled on
        // this adapter.
        return cores.get(position).codigo.hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }

    public interface CorAdapterOnClickListener {
        void onClickCor(View view, int position);
    }

    static class CorViewHolder extends RecyclerView.ViewHolder {
        TextView tvDescCorErp;
        TextView tvDescCorForn;
        TextView tvQuantTotal;
        TextView tvPrecoDe;
        TextView tvPrecoPor;
        TextView tvPrecoShoeCard;
        RecyclerView rvGrade;

        CorViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDescCorErp = itemView.findViewById(R.id.tvDescCorErp);
            tvDescCorForn = itemView.findViewById(R.id.tvDescCorForn);
            tvQuantTotal = itemView.findViewById(R.id.tvQuantTotal);
            tvPrecoDe = itemView.findViewById(R.id.tvPrecoDe);
            tvPrecoPor = itemView.findViewById(R.id.tvPrecoPor);
            tvPrecoShoeCard = itemView.findViewById(R.id.tvPrecoShoeCard);
            rvGrade = itemView.findViewById(R.id.rvGrade);
            // The horizontal layout manager is set once per holder, so rebinding only swaps the
            // nested adapter.
            rvGrade.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            rvGrade.setItemAnimator(new DefaultItemAnimator());
        }
    }
}
