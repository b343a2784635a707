/*
 * Shows the details of one order (Carteira) passed in the Intent: product code, description,
 * category, order number, quantity, expected delivery date and a product photo. After filling the
 * fixed fields it asks ProdutoService for the order's size grid per color and, on success, hands
 * the colors to montaGrade, which binds them to the RecyclerView through CorAdapter. Without the
 * extra the screen shows a toast and closes. A progress dialog from Utils is opened before the
 * request and closed in both callbacks.
 */
package br.com.garrero.shoeloja_2.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.adapter.CorAdapter;
import br.com.garrero.shoeloja_2.model.APIResponseAdapter;
import br.com.garrero.shoeloja_2.model.APIResponseCallback;
import br.com.garrero.shoeloja_2.model.Carteira;
import br.com.garrero.shoeloja_2.model.Cor;
import br.com.garrero.shoeloja_2.model.ProdutoPai;
import br.com.garrero.shoeloja_2.service.ProdutoService;
import br.com.garrero.shoeloja_2.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.List;

public class ConsultaPedidoActivity extends BaseActivity {

    // RecyclerView
    private RecyclerView rvCores;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        alteraTema();
        alteraStatusBarColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulta_pedido);
        setUpToolBar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.titulo_consulta_pedido);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Get Carteira from Intent
        Carteira carteira = getIntent().getParcelableExtra("carteira");

        if (carteira != null) {

            // views da Activity
            ImageView ivFotoProduto = findViewById(R.id.ivFotoProduto);
            TextView tvCodigoPai = findViewById(R.id.tvCodigoPai);
            TextView tvDescricao = findViewById(R.id.tvDescricao);
            TextView tvGrupo = findViewById(R.id.tvGrupo);
            TextView tvPedido = findViewById(R.id.tvPedido);
            TextView tvPrevEntrega = findViewById(R.id.tvPrevEntrega);
            TextView tvQntPedido = findViewById(R.id.tvQntPedido);
            rvCores = findViewById(R.id.rvCores);

            // Configuração da lista de cores
            rvCores.setLayoutManager(new LinearLayoutManager(getContext()));
            rvCores.setItemAnimator(new DefaultItemAnimator());

            // DADOS do Produto Pai
            tvCodigoPai.setText(carteira.codigo);
            tvDescricao.setText(carteira.descProd);
            tvGrupo.setText(carteira.descCateg);

            // DADOS do pedido
            tvPedido.setText(carteira.pedido);
            // String.valueOf turns the quantity into text; an int passed straight to setText would
            // be read as a string resource id instead.
            tvQntPedido.setText(String.valueOf(carteira.quantidade));
            // The display pattern comes from Utils.formatoData2, and prevEntrega is formatted with
            // it before being shown.
            SimpleDateFormat formato = new SimpleDateFormat(Utils.formatoData2());
            tvPrevEntrega.setText(formato.format(carteira.prevEntrega));

            // Carrega foto
            RequestOptions requestOptions = new RequestOptions()
                    .error(R.drawable.sem_foto)
                    .placeholder(R.drawable.sem_foto)
                    .fitCenter();

            // The photo URL drops the first character of the product code and appends ".JPG", so
            // code "P1234" loads the base URL plus "1234.JPG"; a failed load falls back to
            // sem_foto, and override(800, 400) caps the decoded size.
            Glide.with(this)
                    .load(Utils.getUrlFotoProduto() + carteira.codigo.substring(1) + ".JPG")
                    .apply(requestOptions.override(800, 400))
                    .into(ivFotoProduto);

            // TAMANHOS do PEDIDO - GRADE da carteira
            Utils.showProgress(getContext(), "Atenção...", "Consultando grade do pedido...");
            ProdutoService produtoService = new ProdutoService(getContext());
            // The service reports through APIResponseAdapter; whichever callback runs closes the
            // progress first, and a failure only shows the error text, leaving the grid empty.
            produtoService.consultaCarteiraGrade(
                    carteira,
                    new APIResponseAdapter<>(new APIResponseCallback<List<Cor>>() {
                        @Override
                        public void onSuccess(List<Cor> cores) {
                            Utils.closeProgress();
                            montaGrade(cores);
                        }

                        @Override
                        public void onFailure(String error) {
                            Utils.closeProgress();
                            Utils.toast(getContext(), error);
                        }
                    })
            );

        } else {
            Utils.toast(getContext(), "Problema ao Consultar o Pedido! Tente novamente.");
            finish();
        }
    }

    // Produto PAI
    private void montaGrade(List<Cor> cores) {
        // A null list leaves the RecyclerView without an adapter. CorAdapter takes a ProdutoPai,
        // so a fresh one carrying only these colors is built just to feed it.
        if (cores != null) {
            // Adapter
            ProdutoPai produtoPai = new ProdutoPai();

            produtoPai.cores = cores;

            CorAdapter corAdapter = new CorAdapter(getContext(), produtoPai);
            rvCores.setAdapter(corAdapter);
        }
    }
}
