/*
 * Hosts ConsultaEstoqueFragment in flAlteracaoPreco under a toolbar titled for price changes, with
 * an Up arrow. The fragment receives the launching intent's extras as its arguments, such as
 * produto, alteracaoPreco and grupo from AlteracaoPrecoFragment.
 */
package br.com.garrero.shoeloja_2.activity;

import android.os.Bundle;
import android.view.MenuItem;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.fragment.ConsultaEstoqueFragment;

public class AlteracaoPrecoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and status bar color are set before super.onCreate so they take effect when the
        // window is created.
        alteraTema();
        alteraStatusBarColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alteracao_preco);
        setUpToolBar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.titulo_alteracao_preco);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Only on first creation. After recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            ConsultaEstoqueFragment fragment = new ConsultaEstoqueFragment();
            // Passes the extras on as they are; an intent without extras leaves the arguments
            // null.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flAlteracaoPreco, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow acts like Back and returns to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
