/*
 * Shows a product ranking, with each row giving its rank number, description, quantity, value and
 * category. Tapping a row looks the product up by its code through ProdutoService while a progress
 * dialog is shown. On success it opens ProdRankDetailActivity with the returned product and its
 * group as extras. On failure it shows the error as a toast. The callback is wrapped in
 * APIResponseAdapter before it is handed to the service.
 */
package br.com.garrero.shoeloja_2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.activity.ProdRankDetailActivity;
import br.com.garrero.shoeloja_2.model.APIResponseAdapter;
import br.com.garrero.shoeloja_2.model.APIResponseCallback;
import br.com.garrero.shoeloja_2.model.ProdutoPai;
import br.com.garrero.shoeloja_2.model.ProdutoRank;
import br.com.garrero.shoeloja_2.service.ProdutoService;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.util.List;

public class ProdRankAdapter extends RecyclerView.Adapter<ProdRankAdapter.ProdRankViewHolder> {

    private final Context      context;
    private final List<ProdutoRank> productRankList;
    /**
     * This is the extra key under which the detail screen receives the product. The group is
     * passed separately under the literal key "grupo".
     */
    private final String       PRODUTO_KEY = "produto";
    public ProdRankAdapter(Context context, List<ProdutoRank> productRankList) {
        this.context = context;
        this.productRankList = productRankList;
    }

    @NonNull
    @Override
    public ProdRankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_analytics_rank_prod, parent, false);
        return new ProdRankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProdRankViewHolder holder, int position) {
        ProdutoRank productRank = productRankList.get(position);
        holder.bind(productRank);
        // The listener is reattached on every bind, so a recycled row always queries the product
        // of the item it currently shows.
        holder.itemView.setOnClickListener(v -> {
            // The code is upper-cased and trimmed before the lookup, so " ab12 " is sent as
            // "AB12". getcodigo() must not return null here.
            String codigo = productRank.getcodigo().toUpperCase().trim();
            Utils.showProgress(context, "Atenção...", "Consultando produto...");
            ProdutoPai produtoPai = new ProdutoPai();
            // A new service is created for each tap, so nothing is shared between taps.
            ProdutoService produtoService = new ProdutoService(context);
            produtoService.consultaProdutoEscV2(codigo, new APIResponseAdapter<>(new APIResponseCallback<ProdutoPai>() {
                @Override
                public void onSuccess(ProdutoPai response) {
                    // The progress dialog is closed on both success and failure, so it never stays
                    // open. A failure closes it and shows the error.
                    Utils.closeProgress();
                    Intent intent = new Intent(context, ProdRankDetailActivity.class);
                    // Passing the whole object as an extra relies on ProdutoPai being Parcelable
                    // or Serializable, as putExtra requires.
                    intent.putExtra(PRODUTO_KEY, response);
                    intent.putExtra("grupo", response.grupo);
                    context.startActivity(intent);
                }

                @Override
                public void onFailure(String errorMessage) {
                    Utils.closeProgress();
                    Utils.toast(context, errorMessage);
                }
            }));
        });
    }

    @Override
    public int getItemCount() {
        return productRankList.size();
    }

    static class ProdRankViewHolder extends RecyclerView.ViewHolder {
        private final TextView textPosition, textDescription, textQuantity, textValue, textCategory;

        public ProdRankViewHolder(@NonNull View itemView) {
            super(itemView);
            textPosition = itemView.findViewById(R.id.textPosition);
            textDescription = itemView.findViewById(R.id.textDescription);
            textQuantity = itemView.findViewById(R.id.textQuantity);
            textValue = itemView.findViewById(R.id.textValue);
            textCategory = itemView.findViewById(R.id.textCategory);
        }

        public void bind(ProdutoRank product) {
            // The rank is 1-based and comes from the holder's adapter position, so the first row
            // reads "1".
            textPosition.setText(String.valueOf(getAdapterPosition() + 1)); // Posição baseada no índice
            textDescription.setText(product.getDescricao());
            textQuantity.setText(String.valueOf(product.getQuantidade()));
            // Two decimals in the default locale, so 99.9 becomes "R$ 99.90" or "R$ 99,90".
            textValue.setText(String.format("R$ %.2f", product.getValor())); // Valor formatado
            textCategory.setText(product.getCategoria());
        }
    }
}
