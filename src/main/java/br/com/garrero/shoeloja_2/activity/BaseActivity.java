/*
 * Base activity that gives subclasses a toolbar, a navigation drawer and fragment switching inside
 * the R.id.container view. A subclass is expected to pick a theme with one of the alteraTema
 * methods, then call setUpToolBar before setupNavDrawer, because the drawer setup reads the
 * support action bar that setUpToolBar installs. Drawer taps flow through selectDrawerItem, which
 * either swaps the container fragment, opens settings or logs out. The drawer fields stay null
 * until setupNavDrawer finds the views, so openDrawer and the Up button handler test drawerLayout
 * before using it.
 */
package br.com.garrero.shoeloja_2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.fragment.AchaProdutoFragment;
import br.com.garrero.shoeloja_2.fragment.AlteracaoPrecoFragment;
import br.com.garrero.shoeloja_2.fragment.CashbizBonusFragment;
import br.com.garrero.shoeloja_2.fragment.ConsultaEstoqueFragment;
import br.com.garrero.shoeloja_2.fragment.DesistenciaFragment;
import br.com.garrero.shoeloja_2.fragment.EntradaMercadoriaFragment;
import br.com.garrero.shoeloja_2.fragment.EstoqueLojasFragment;
import br.com.garrero.shoeloja_2.fragment.ExtratoFragment;
import br.com.garrero.shoeloja_2.fragment.LimiteCartaoFragment;
import br.com.garrero.shoeloja_2.fragment.OtAbertoFragment;
import br.com.garrero.shoeloja_2.fragment.ShopBagFragment;
import br.com.garrero.shoeloja_2.fragment.ValePresenteFragment;
import br.com.garrero.shoeloja_2.fragment.tab.AnalyticsTabFragment;
import br.com.garrero.shoeloja_2.fragment.tab.OrcamentosTabFragment;
import br.com.garrero.shoeloja_2.fragment.tab.TrocasTabFragment;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class BaseActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate, so it is null before the subclass's super.onCreate call returns.
     */
    public FirebaseAnalytics mFirebaseAnalytics;

    /**
     * These four fields are filled by setUpToolBar and setupNavDrawer; a layout without the
     * matching ids leaves them null.
     */
    protected DrawerLayout drawerLayout;
    protected NavigationView navigationView;
    protected ActionBar actionBar;
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // After each back-stack change, reads whichever fragment now occupies the container and
        // checks the matching drawer entry; only these three fragment types are handled, so any
        // other fragment leaves the previous checked item in place.
        getSupportFragmentManager().addOnBackStackChangedListener(
                () -> {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    if(fragment instanceof OtAbertoFragment) {
                        navigationView.setCheckedItem(R.id.nav_drawer_ot_aberto);
                    }
                    else if(fragment instanceof ExtratoFragment) {
                        navigationView.setCheckedItem(R.id.nav_drawer_principal);
                    }
                    else if(fragment instanceof EntradaMercadoriaFragment) {
                        navigationView.setCheckedItem(R.id.nav_drawer_nota_pendente);
                    }
                }
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Hides the keyboard before opening the drawer; when no drawer was found, the event
            // falls through to the default handling instead of being consumed.
            Utils.hideKeyboard(true, this);
            if (drawerLayout!=null) {
                openDrawer();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress indicator kept by Utils before the activity is torn down.
        Utils.closeProgress();
        super.onDestroy();
    }

    /**
     * Like the other theme setters, this must run before the content view is inflated for the
     * theme to take effect.
     */
    protected void alteraTemaFullScreen() {
        this.setTheme(R.style.FullScreenSb);
    }

    protected void alteraTema() {
        this.setTheme(R.style.AppTheme_Garrero_NoActionBar_NavDrawer);
    }

    protected void alteraStatusBarColor() {
        // change the status bar color
        this.getWindow().setStatusBarColor
                (ContextCompat.getColor(getContext(), R.color.colorSbPrimaryDark));
    }

    protected void alteraTemaSP() {
        this.setTheme(R.style.AppTheme_Garrero_NoActionBar);
    }

    /**
     * If the layout has no R.id.toolbar, no support action bar is set and setupNavDrawer later
     * gets a null action bar, skipping the menu icon.
     */
    protected void setUpToolBar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    protected void setupNavDrawer() {
        // set up the hamburger icon to open and close the drawer
        actionBar = getSupportActionBar();
        // Replaces the Up arrow with a menu icon, so pressing home goes to onOptionsItemSelected
        // and opens the drawer.
        if (actionBar!=null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        if (drawerLayout!=null && navigationView!=null) {
            Menu menu = navigationView.getMenu();
            PrefsUtils preferences = new PrefsUtils(getContext());

            // Only profiles whose code starts with 'G' or 'E' keep the analytics entry; for
            // example a profile starting with 'V' hides it. The stored profile must be non-empty,
            // since charAt(0) throws on an empty string.
            if((preferences.isPerfilAcesso().charAt(0)!='G') && (preferences.isPerfilAcesso().charAt(0)!='E'))
                menu.findItem(R.id.nav_drawer_analytics).setVisible(false);

            // Marks the tapped item, closes the drawer, then routes it; returning true tells
            // NavigationView to show the item as selected.
            navigationView.setNavigationItemSelectedListener(item -> {
                item.setChecked(true);
                drawerLayout.closeDrawers();
                selectDrawerItem(item);
                return true;
            });
        }
    }

    /**
     * Maps a drawer item id to its screen. Most branches set the activity title first, but
     * principal, ot_aberto and nota_pendente keep the current title; settings launches a separate
     * activity and sair logs out. An unmatched id does nothing.
     */
    public void selectDrawerItem(MenuItem item) {
        int id = item.getItemId();
        if (id==R.id.nav_drawer_principal)
            replaceFragment(new ExtratoFragment());

        else if(id==R.id.nav_drawer_analytics){
            setTitle(R.string.nav_analytics);
            replaceFragment(new AnalyticsTabFragment());
        }

        else if (id==R.id.nav_drawer_vale_presente) {
            setTitle(R.string.nav_vale_presente);
            replaceFragment(new ValePresenteFragment());
        }
        else if (id==R.id.nav_drawer_alteracao_preco) {
            setTitle(R.string.nav_alteracao_preco);
            replaceFragment(new AlteracaoPrecoFragment());
        }
        else if (id==R.id.nav_drawer_orcamentos) {
            setTitle(R.string.nav_orcamentos);
            replaceFragment(new OrcamentosTabFragment());
        }
        else if (id==R.id.nav_drawer_ot_aberto) {
            replaceFragment(new OtAbertoFragment());
        }
        else if (id==R.id.nav_drawer_nota_pendente) {
            replaceFragment(new EntradaMercadoriaFragment());
        }
        else if (id==R.id.nav_drawer_desistencia) {
            setTitle(R.string.nav_desistencia);
            replaceFragment(new DesistenciaFragment());
        }
        else if (id==R.id.nav_drawer_troca) {
            setTitle(R.string.nav_troca);
            replaceFragment(new TrocasTabFragment());
        }
        else if (id==R.id.nav_drawer_consult_estoque) {
            setTitle(R.string.nav_consult_prod);
            replaceFragment(new ConsultaEstoqueFragment());
        }
        else if (id==R.id.nav_drawer_est_lojas) {
            setTitle(R.string.nav_consult_lojas);
            replaceFragment(new EstoqueLojasFragment());
        }
        else if (id==R.id.nav_drawer_shopbag) {
            setTitle(R.string.nav_shopbag);
            replaceFragment(new ShopBagFragment());
        }
        else if (id==R.id.nav_drawer_acha_produto) {
            // The title here is a literal string rather than a string resource like the other
            // branches.
            setTitle("Localizar Etiqueta");
            replaceFragment(new AchaProdutoFragment());
        }
        else if (id==R.id.nav_drawer_limite_cartao) {
            setTitle(R.string.nav_limite_cartao);
            replaceFragment(new LimiteCartaoFragment());
        }
        else if (id==R.id.nav_drawer_cashbiz_bonus) {
            setTitle(R.string.nav_cashbiz_bonus);
            replaceFragment(new CashbizBonusFragment());
        }
        else if (id==R.id.nav_drawer_configuracoes)
            startActivity(new Intent(this,ConfiguracoesActivity.class));
        else if (id==R.id.nav_drawer_sair) {
            sairApp();
        }
    }

    /**
     * The fragment is not added to the back stack, so each selection discards the previous
     * container fragment; every fragment shares the tag "TAG", and commit only schedules the
     * transaction.
     */
    protected void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "TAG").commit();
    }

    protected void openDrawer() {
        if (drawerLayout!=null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Clears the stored preferences, then finishAffinity closes this activity and those below it
     * in the same task.
     */
    public void sairApp() {
        PrefsUtils preferences = new PrefsUtils(this);
        preferences.clearData(BaseActivity.this);
        finishAffinity();
    }

    /**
     * Returns the activity itself, used as the Context for PrefsUtils and ContextCompat.
     */
    protected Context getContext() {
        return this;
    }
}
