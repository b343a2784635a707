/*
 * Shows payment-card plans in a RecyclerView, one row per CartaoPlano with its description,
 * purchase limit and installment value. Both amounts go through one DecimalFormat built from the
 * Utils.maskMoney() pattern and are placed into the fcl_valorlimite string resource.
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
import br.com.garrero.shoeloja_2.model.CartaoPlano;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class CartaoPlanosAdapter extends RecyclerView.Adapter<CartaoPlanosAdapter.CartaoPlanosViewHolder>{

    private final List<CartaoPlano> cartaoPlanos;
    private final Context context;
    /**
     * One formatter per adapter instance, shared by every bind; its pattern is whatever
     * Utils.maskMoney() returns.
     */
    private final DecimalFormat DECIMALFORMAT = new DecimalFormat(Utils.maskMoney());

    public CartaoPlanosAdapter(Context context, List<CartaoPlano> cartaoPlanos) {
        this.cartaoPlanos = cartaoPlanos;
        this.context = context;
    }

    @NonNull
    @Override
    public CartaoPlanosViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_cartao_planos, viewGroup, false);
        return new CartaoPlanosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CartaoPlanosViewHolder holder, int position) {
        CartaoPlano cp = cartaoPlanos.get(position);
        holder.tvDescricao.setText(cp.descricao);
        // Only the number is formatted here; any surrounding text comes from the string resource's
        // placeholder.
        holder.tvLimiteCompra.setText(context.getString(R.string.fcl_valorlimite, DECIMALFORMAT.format(cp.valorCompra)));
        holder.tvValorParcela.setText(context.getString(R.string.fcl_valorlimite, DECIMALFORMAT.format(cp.valorParcela)));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items, so RecyclerView never calls onBindViewHolder and
        // cartaoPlanos.get is never reached.
        return cartaoPlanos != null ? cartaoPlanos.size() : 0;
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter.
     */
    class CartaoPlanosViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvDescricao;
        private final TextView tvLimiteCompra;
        private final TextView tvValorParcela;

        CartaoPlanosViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDescricao = itemView.findViewById(R.id.tvDescricao);
            tvLimiteCompra = itemView.findViewById(R.id.tvLimiteCompra);
            tvValorParcela = itemView.findViewById(R.id.tvValorParcela);
        }
    }
}
