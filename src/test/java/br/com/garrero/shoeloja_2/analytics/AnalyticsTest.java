/*
 * Drives the analytics screen of MainActivity through real sign-ins against StandInServer: one
 * test per tab of the vpAnalyticsMain pager, and one for the drawer item's visibility. Each test
 * signs in, opens the analytics drawer item and moves the pager to a tab with aba. It then waits
 * with esperaAte until the tab's list reaches the row count the server's data gives, and checks
 * texts, order and where a tap leads. Several tests change the period through the filter dialog
 * and wait for the new figures. One test pauses the server to see a failed reload.
 */
package br.com.garrero.shoeloja_2.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.StandInTest;
import br.com.garrero.shoeloja_2.activity.ConsultaPedidoActivity;
import br.com.garrero.shoeloja_2.activity.MainActivity;
import br.com.garrero.shoeloja_2.activity.ProdNegActivity;
import br.com.garrero.shoeloja_2.activity.ProdRankDetailActivity;
import br.com.garrero.shoeloja_2.activity.UtiProdutoActivity;
import br.com.garrero.shoeloja_2.fragment.RankingDetalheFragment;

public class AnalyticsTest extends StandInTest {

    /** Opens the analytics screen on a tab and returns that tab's view. */
    static View aba(MainActivity main, int posicao) {
        // setCurrentItem without smooth scrolling, followed by an idle, attaches the tab at once.
        ViewPager pager = main.findViewById(R.id.vpAnalyticsMain);
        pager.setCurrentItem(posicao, false);
        shadowOf(Looper.getMainLooper()).idle();
        // instantiateItem followed by finishUpdate returns the fragment at that position and
        // commits any transaction it started, so requireView can return its view.
        Fragment aba = (Fragment) pager.getAdapter().instantiateItem(pager, posicao);
        pager.getAdapter().finishUpdate(pager);
        return aba.requireView();
    }

    MainActivity abreAnalytics(String cpf, String senha) {
        // The sign-in and drawer step that every tab test repeats before choosing its tab.
        MainActivity main = abreMain(cpf, senha);
        abreMenu(main, R.id.nav_drawer_analytics);
        return main;
    }

    @Test
    public void drawerItemIsForManagersAndOfficeOnly() {
        // Three sign-ins on one test: the first shows the analytics item, and the next two hide
        // it.
        NavigationView nav = abreMain("52998224725", "850125").findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_drawer_analytics).isVisible());
        nav = abreMain("11144477735", "900735").findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.nav_drawer_analytics).isVisible());
        nav = abreMain("11223344517", "780317").findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.nav_drawer_analytics).isVisible());
    }

    @Test
    public void orderPortfolioOpensTheOrderWithItsColourGrid() {
        MainActivity main = abreAnalytics("52998224725", "850125");
        RecyclerView carteira = aba(main, 0).findViewById(R.id.rvCarteira);
        esperaAte(() -> itens(carteira) == 2);
        assertTrue(linhas(carteira).contains("TENIS CORRIDA VELOX"));
        // The row exists because linhas just laid the list out.
        carteira.getChildAt(0).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        ConsultaPedidoActivity pedido = Robolectric.buildActivity(ConsultaPedidoActivity.class, it).setup().get();
        // The regular expression keeps only the PC code from the field's text, whatever label
        // surrounds it.
        assertEquals("PC1001", texto(pedido, R.id.tvPedido).replaceAll(".*(PC\\d+).*", "$1"));
        RecyclerView cores = pedido.findViewById(R.id.rvCores);
        esperaAte(() -> itens(cores) == 2);
    }

    @Test
    public void utiListFiltersByDaysAndOpensTheProduct() {
        MainActivity main = abreAnalytics("52998224725", "850125");
        RecyclerView uti = aba(main, 1).findViewById(R.id.rvUtiProduto);
        // Over 30 days without a sale (data.json): three products.
        esperaAte(() -> itens(uti) == 3);
        // No helper has laid this list out yet, and a RecyclerView has no child views before a
        // layout, so getChildAt(0) would otherwise be null.
        uti.measure(0, 0);
        uti.layout(0, 0, 720, 3000);
        uti.getChildAt(0).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(UtiProdutoActivity.class.getName(), it.getComponent().getClassName());
    }

    @Test
    public void negativeStockOpensTheProductInNegativeMode() {
        MainActivity main = abreAnalytics("52998224725", "850125");
        RecyclerView negativos = aba(main, 2).findViewById(R.id.rvProdNeg);
        esperaAte(() -> itens(negativos) == 1);
        assertTrue(linhas(negativos).contains("3000030030529"));
        negativos.getChildAt(0).performClick();
        // The product screen is not started at the moment of the click, so the test waits for it
        // before reading the intent.
        esperaAte(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent it = shadowOf(main).getNextStartedActivity();
        assertTrue(it.getBooleanExtra("produto_negativo", false));
        ActivityController<ProdNegActivity> tela = Robolectric.buildActivity(ProdNegActivity.class, it).setup();
        ProdNegActivity prod = tela.get();
        esperaAte(() -> "300003003".equals(texto(prod, R.id.tvCodigoPai)));
        esperaAte(() -> "-1".equals(texto(prod, R.id.tvQntPares)));
        // Turning the screen shows the same stock, without the store's rows added again.
        tela.recreate();
        esperaAte(() -> "-1".equals(texto(tela.get(), R.id.tvQntPares)));
        // clickMenuItem returns true only when the activity handled the home item.
        assertTrue(shadowOf(tela.get()).clickMenuItem(android.R.id.home));
    }

    @Test
    public void productPerformanceShowsTheProductAndItsFigures() {
        MainActivity main = abreAnalytics("52998224725", "850125");
        View aba = aba(main, 3);
        ((SearchView) aba.findViewById(R.id.svCodigoProduto)).setQuery("100001001", true);
        // Both the code and the sold value are awaited, so the later assertions read the loaded
        // product.
        esperaAte(() -> "100001001".equals(texto(main, R.id.tvCodigoPai)) && texto(main, R.id.tvValorVendido).contains("599,80"));
        assertEquals("2", texto(main, R.id.tvQuantidade));
        assertEquals("6", texto(main, R.id.tvEstoque));
        RecyclerView grades = aba.findViewById(R.id.rvGradesPerformance);
        esperaAte(() -> itens(grades) == 2);
    }

    @Test
    public void sellersRankingOpensTheSellersCategories() {
        MainActivity main = abreAnalytics("52998224725", "850125");
        RecyclerView vendas = aba(main, 4).findViewById(R.id.rvRankingVenda);
        esperaAte(() -> itens(vendas) == 3);
        String ordem = linhas(vendas);
        // linhas lists rows from top to bottom, so text positions give the ranking order.
        assertTrue(ordem, ordem.indexOf("BRUNO LIMA") < ordem.indexOf("CAROL DIAS") && ordem.indexOf("CAROL DIAS") < ordem.indexOf("ANA SOUZA"));

        // No sales in the period: each ranking says so.
        filtraPeriodo(main, -20, -10);
        esperaAte(() -> main.findViewById(R.id.tvVendaSemDados).getVisibility() == View.VISIBLE);
        assertEquals("Sem dados no período", texto(main, R.id.tvVendaSemDados));
        assertEquals("Sem dados no período", texto(main, R.id.tvTicketSemDados));

        // From three days ago to yesterday (data.json): BRUNO LIMA sold 1.299,50 in MASCULINO, CAROL DIAS 349,90 in TENIS MARCA.
        filtraPeriodo(main, -3, -1);
        esperaAte(() -> linhas(vendas).contains("1.299,50"));
        // After the reload, the first row is the top seller of the new period.
        assertTrue(textos(vendas.getChildAt(0)).contains("BRUNO LIMA"));

        vendas.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a seller replaces the container's fragment with the seller's detail.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RankingDetalheFragment);
        RecyclerView meta = main.findViewById(R.id.recyclerViewAnalyticsMeta);
        esperaAte(() -> itens(meta) == 6);
        assertEquals("BRUNO LIMA", texto(main, R.id.tvVendedor));
        // The seller's categories in the chosen period, not the store's of today.
        String categorias = linhas(meta);
        assertTrue(categorias, categorias.contains("1.299,50") && !categorias.contains("349,90"));
    }

    @Test
    public void categoriesShowTheStoresSalesAndGoal() throws Exception {
        MainActivity main = abreAnalytics("52998224725", "850125");
        View aba = aba(main, 5);
        RecyclerView categorias = aba.findViewById(R.id.recyclerViewAnalyticsCategoria);
        esperaAte(() -> itens(categorias) == 6);
        assertTrue(texto(main, R.id.tvValorTotal).contains("1.829,10"));

        // The period filter reloads them: from three days ago to yesterday.
        filtraPeriodo(main, -3, -1);
        esperaAte(() -> texto(main, R.id.tvValorTotal).contains("1.699,30"));

        // A reload that fails hides its progress bars too.
        server.pausa();
        try {
            filtraPeriodo(main, -20, -10);
            // The tab's view is kept from before, so the progress bar read is the one of this tab.
            esperaAte(() -> aba.findViewById(R.id.pbVendas).getVisibility() == View.GONE);
        } finally {
            server.retoma();
        }
    }

    @Test
    public void productRankingsOfTheStoreAndOfAllStores() {
        MainActivity main = abreAnalytics("52998224725", "850125");
        // Tabs 6 and 7 use the same list id, but each lookup starts from its own tab's view, so
        // they don't clash.
        RecyclerView loja = aba(main, 6).findViewById(R.id.recyclerViewRankByValue);
        esperaAte(() -> itens(loja) == 4);
        String ordem = linhas(loja);
        assertTrue(ordem, ordem.indexOf("SANDALIA SALTO BLOCO") < ordem.indexOf("TENIS CORRIDA VELOX"));

        RecyclerView geral = aba(main, 7).findViewById(R.id.recyclerViewRankByValue);
        esperaAte(() -> itens(geral) == 4);
        String todas = linhas(geral);
        assertTrue(todas, todas.indexOf("TENIS CORRIDA VELOX") < todas.indexOf("SANDALIA SALTO BLOCO"));
        // The row exists because linhas just laid the list out.
        geral.getChildAt(0).performClick();
        esperaAte(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ProdRankDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
