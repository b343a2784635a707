/*
 * Product lookup screen that hosts ConsultaEstoqueFragment, passing it the launching intent's
 * extras as arguments, under a toolbar titled "Consulta Produto" with an up arrow.
 */
package br.com.garrero.shoeloja_2.activity;

import android.os.Bundle;
import android.view.MenuItem;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.fragment.ConsultaEstoqueFragment;

public class ProdRankDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and status bar are applied before super.onCreate so they are in place when the
        // window is created.
        alteraTema();
        alteraStatusBarColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prod_rank_detail);
        setUpToolBar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Consulta Produto");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Added only on first creation, because on recreation the fragment manager restores the
        // existing fragment.
        if (savedInstanceState == null) {
            ConsultaEstoqueFragment fragment = new ConsultaEstoqueFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flConsultaProduto, fragment)
                    .commit();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back button and returns to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
