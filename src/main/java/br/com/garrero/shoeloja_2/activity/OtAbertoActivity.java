/*
 * Shows one open transfer order received in the intent extra "transfNota": its number, origin and
 * destination stores, and issue date, followed by the products of all its types in one list sorted
 * by quantity, largest first. When that list is empty a placeholder text replaces the scroll view.
 * Without the extra, a toast is shown and the screen closes.
 */
package br.com.garrero.shoeloja_2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.adapter.OtProdutoAdapter;
import br.com.garrero.shoeloja_2.model.TransfNota;
import br.com.garrero.shoeloja_2.model.TransfProduto;
import br.com.garrero.shoeloja_2.model.TransfTipo;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OtAbertoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            alteraTema();
           alteraStatusBarColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ot_aberto);
        setUpToolBar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.titulo_consulta_ot_aberto);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The TransfNota is read as a Parcelable, so the caller must put it under the key
        // "transfNota".
        TransfNota transfNota = getIntent().getParcelableExtra("transfNota");

        if (transfNota != null) {
            NestedScrollView nsvProdutos = findViewById(R.id.nsvProdutos);
            TextView tvSemProdutos = findViewById(R.id.tvSemProdutos);
            TextView tvNumeroOt = findViewById(R.id.tvNumeroOt);
            TextView tvLojaOrigem = findViewById(R.id.tvLojaOrigem);
            TextView tvLojaDestino = findViewById(R.id.tvLojaDestino);
            TextView tvEmissao = findViewById(R.id.tvEmissao);

            tvNumeroOt.setText(transfNota.otNumero);
            tvLojaOrigem.setText(getString(R.string.acti_co_dois_texto, transfNota.codLojaOrigem, transfNota.descLojaOrigem));
            tvLojaDestino.setText(getString(R.string.acti_co_dois_texto, transfNota.codLojaDestino, transfNota.descLojaDestino));
            // The issue date is formatted with the pattern from Utils.formatoData in the device's
            // default locale.
            tvEmissao.setText(new SimpleDateFormat(Utils.formatoData()).format(transfNota.emissao));

            //Lista
            RecyclerView recyclerView = findViewById(R.id.rvProdutos);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            List<TransfProduto> produtosList = new ArrayList<>();

            // The products of every type are appended as they are, so a product listed under two
            // types appears twice rather than merged.
            for (TransfTipo tipo : transfNota.transfTipos) {//junta os produtos de todos os tipos
                produtosList.addAll(tipo.transfProdutos);
            }

            // Exactly one of the list and the placeholder is made visible in each branch.
            if (produtosList.size() > 0) {
                //Ordena a lista de produtos da transferência pela quantdidade de itens
                Collections.sort(produtosList, (p1, p2) -> Double.compare(p2.quantidade, p1.quantidade));//Ordem decrescente
                RecyclerView.Adapter mAdapter = new OtProdutoAdapter(getContext(), produtosList);
                recyclerView.setAdapter(mAdapter);
                nsvProdutos.setVisibility(View.VISIBLE);
                tvSemProdutos.setVisibility(View.GONE);

            } else {
                nsvProdutos.setVisibility(View.GONE);
                tvSemProdutos.setVisibility(View.VISIBLE);
            }

        } else {
            Utils.toast(getContext(), "Problema ao Consultar a Ot! Tente novamente.");
            finish();
        }
    }
}
