/*
 * Shows one product passed in as a Uti parcelable: code, group, last entry and sale dates, current
 * price, photo, colours and price change history. onCreate binds the views and asks ProdutoService
 * for the parent product, using the first nine characters of codProduto and the next two. Its
 * success leads to atualizaTela, which fills the fields, loads the photo with Glide, sets the
 * colour list and then asks AlteracaoPrecoService for the history, which atualizaHistorico renders
 * as table rows. Each request opens a progress dialog that its callback closes, and the second
 * request starts only after the first succeeds. Without the extra the screen shows a toast and
 * finishes.
 */
package br.com.garrero.shoeloja_2.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.adapter.CorAdapter;
import br.com.garrero.shoeloja_2.model.APIResponseAdapter;
import br.com.garrero.shoeloja_2.model.APIResponseCallback;
import br.com.garrero.shoeloja_2.model.HistoricoPreco;
import br.com.garrero.shoeloja_2.model.ProdutoPai;
import br.com.garrero.shoeloja_2.model.Uti;
import br.com.garrero.shoeloja_2.service.AlteracaoPrecoService;
import br.com.garrero.shoeloja_2.service.ProdutoService;
import br.com.garrero.shoeloja_2.utils.MaskUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.List;

public class UtiProdutoActivity extends BaseActivity {

    private ImageView ivFotoProduto;
    private TextView tvCodigoPai, tvDescricao, tvGrupo, tvUltEntrada, tvUltVenda, tvPreco;
    private RecyclerView rvCores;
    private TableLayout tlHistoricoAlteracoes;
    /**
     * Read again in atualizaTela, after the first request has returned.
     */
    private Uti uti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both helpers run before super.onCreate and before any layout is inflated.
        alteraTema();
        alteraStatusBarColor();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_uti_produto);
        setUpToolBar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.titulo_consulta_uti_produto);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        uti = getIntent().getParcelableExtra("utiProduto");

        // Views are looked up only in this branch; without the extra the activity finishes before
        // any of them is used.
        if (uti != null) {

            ivFotoProduto = findViewById(R.id.ivFotoProduto);
            tvCodigoPai = findViewById(R.id.tvCodigoPai);
            tvDescricao = findViewById(R.id.tvDescricao);
            tvGrupo = findViewById(R.id.tvGrupo);
            tvUltEntrada = findViewById(R.id.tvUltEntrada);
            tvUltVenda = findViewById(R.id.tvUltVenda);
            tvPreco = findViewById(R.id.tvPreco);
            tlHistoricoAlteracoes = findViewById(R.id.tlHistoricoAlteracoes);

            rvCores = findViewById(R.id.rvCores);
            rvCores.setLayoutManager(new LinearLayoutManager(getContext()));
            rvCores.setItemAnimator(new DefaultItemAnimator());

            Utils.showProgress(getContext(), "Atenção...", "Consultando produto...");

            ProdutoService service = new ProdutoService(getContext());

            // codProduto needs at least eleven characters: characters 0 to 8 go as the first
            // argument and 9 to 10 as the second, so an eleven-character code splits nine plus
            // two.
            service.consultaUtiProduto(uti.codProduto.substring(0, 9), uti.codProduto.substring(9, 11), new APIResponseAdapter<>(new APIResponseCallback<ProdutoPai>() {
                @Override
                public void onSuccess(ProdutoPai objeto) {
                    Utils.closeProgress();
                    atualizaTela(objeto);
                }

                @Override
                public void onFailure(String msg) {
                    Utils.closeProgress();
                    Utils.toast(getContext(), msg);
                }
            }));

        } else {
            Utils.toast(getContext(), "Problema ao Consultar o produto! Tente novamente.");
            finish();
        }

    }

    /**
     * A null parent product leaves the fields empty and skips the history request.
     */
    private void atualizaTela(ProdutoPai pai) {

        if (pai != null) {

            tvCodigoPai.setText(uti.codProduto);
            tvGrupo.setText(uti.grupo.descricao);
            tvDescricao.setText(pai.descricao);
            // Dates and group come from the Uti passed in, while the description and price come
            // from the service reply.
            tvUltEntrada.setText(new SimpleDateFormat(Utils.formatoData2()).format(uti.ultimaEntrada));
            tvUltVenda.setText(new SimpleDateFormat(Utils.formatoData2()).format(uti.ultimaVenda));
            tvPreco.setText(MaskUtils.addMaskMoney(pai.precoAtual));

            RequestOptions options = new RequestOptions()
                    .error(R.drawable.sem_foto)
                    .placeholder(R.drawable.sem_foto)
                    .fitCenter();

            // Photo URL is the base from Utils plus characters 1 to 8 of codProduto and .JPG, so
            // the first character of the code is left out; sem_foto shows while loading and when
            // loading fails, and the image is sized to 800 by 400.
            Glide.with(this)
                    .load(Utils.getUrlFotoProduto() + uti.codProduto.substring(1, 9) + ".JPG")
                    .apply(options.override(800,400))
                    .into(ivFotoProduto);

            // Colours come from the parent product returned by the first request.
            CorAdapter corAdapter = new CorAdapter(getContext(),pai);
            rvCores.setAdapter(corAdapter);

            // The first dialog was already closed in onSuccess, so this opens a new one for the
            // history request, which sends only the first nine characters of the code.
            Utils.showProgress(getContext(),"Atenção...", "Consultando historico de alterações...");

            AlteracaoPrecoService service = new AlteracaoPrecoService(getContext());

            service.consultaHistoricoPrecoAPI(uti.codProduto.substring(0,9), new APIResponseAdapter<>(new APIResponseCallback<List<HistoricoPreco>>() {
                @Override
                public void onSuccess(List<HistoricoPreco> objeto) {
                    Utils.closeProgress();
                    atualizaHistorico(objeto);
                }

                @Override
                public void onFailure(String msg) {
                    Utils.closeProgress();
                    Utils.toast(UtiProdutoActivity.this.getContext(),msg);
                }
            }));

        }

    }

    /**
     * Builds the history table: a bold header at index 0, then one row per entry at indexes 1, 2,
     * 3 and on, in list order; an empty list leaves only the header.
     */
    private void atualizaHistorico(List<HistoricoPreco> lista) {

        // getDimension returns pixels, so every setTextSize here uses COMPLEX_UNIT_PX and the size
        // is not scaled a second time.
        float fontSize = this.getResources().getDimension(R.dimen.font_size_table);

        TableRow.LayoutParams paramsHeader = new TableRow.LayoutParams();
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        TableRow.LayoutParams params2 = new TableRow.LayoutParams();

        // Weight 1 on every cell gives the four columns equal shares of the row width; these
        // params objects are reused for every row.
        paramsHeader.weight = 1.0F;
        params.weight = 1.0F;
        params2.weight = 1.0F;

        TableRow row = new TableRow(this.getContext());
        row.setGravity(Gravity.CENTER);

        TextView tHeader0 = new TextView(this.getContext());
        TextView tHeader1 = new TextView(this.getContext());
        TextView tHeader2 = new TextView(this.getContext());
        TextView tHeader3 = new TextView(this.getContext());

        tHeader0.setText(getString(R.string.table_revisao));
        tHeader0.setTypeface(null, Typeface.BOLD);
        tHeader0.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        tHeader1.setText(getString(R.string.table_date));
        tHeader1.setTypeface(null, Typeface.BOLD);
        tHeader1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        tHeader2.setText(getString(R.string.table_preco_de));
        tHeader2.setTypeface(null, Typeface.BOLD);
        tHeader2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        tHeader2.setGravity(Gravity.RIGHT);
        tHeader3.setText(getString(R.string.table_preco_ate));
        tHeader3.setTypeface(null, Typeface.BOLD);
        tHeader3.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        tHeader3.setGravity(Gravity.RIGHT);

        row.addView(tHeader0, paramsHeader);
        row.addView(tHeader1, paramsHeader);
        row.addView(tHeader2, paramsHeader);
        row.addView(tHeader3, paramsHeader);

        tlHistoricoAlteracoes.addView(row, 0);

        // Next insertion index, starting just below the header row at 0.
        int i = 1;

        for (HistoricoPreco historico : lista) {

            TableRow row2 = new TableRow(this.getContext());

            row2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT));

            row2.setGravity(Gravity.CENTER);

            TextView tBodyRow0 = new TextView(this.getContext());
            TextView tBodyRow1 = new TextView(this.getContext());
            TextView tBodyRow2 = new TextView(this.getContext());
            TextView tBodyRow3 = new TextView(this.getContext());

            tBodyRow0.setText(historico.revisao);
            tBodyRow0.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            // History dates use formatoData, unlike the entry and sale dates above, which use
            // formatoData2.
            tBodyRow1.setText(new SimpleDateFormat(Utils.formatoData()).format(historico.dataAlteracao));
            tBodyRow1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            tBodyRow2.setText(MaskUtils.addMaskMoney(historico.precoAnterior));
            tBodyRow2.setGravity(Gravity.END);
            tBodyRow2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            tBodyRow3.setText(MaskUtils.addMaskMoney(historico.precoAtual));
            tBodyRow3.setGravity(Gravity.END);
            tBodyRow3.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

            row2.addView(tBodyRow0, params);
            row2.addView(tBodyRow1, params);
            row2.addView(tBodyRow2, params2);
            row2.addView(tBodyRow3, params2);

            tlHistoricoAlteracoes.addView(row2, i);

            i++;

        }

    }

}
