/*
 * Drives the main screen's three counter tiles through the UI and checks where each one leads.
 * Every test first logs in through home(), which waits until all three counters read "1", so the
 * server's data is in place before any tile is clicked. A tile click swaps the fragment in
 * R.id.container, and the main looper is idled so that transaction runs before the assertion. The
 * transfer-order test goes one step further: it captures the Intent that a row click starts and
 * builds the detail activity from it.
 */
package br.com.garrero.shoeloja_2.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.StandInTest;
import br.com.garrero.shoeloja_2.activity.MainActivity;
import br.com.garrero.shoeloja_2.activity.OtAbertoActivity;
import br.com.garrero.shoeloja_2.fragment.EntradaMercadoriaFragment;
import br.com.garrero.shoeloja_2.fragment.OtAbertoFragment;
import br.com.garrero.shoeloja_2.fragment.tab.AnalyticsTabFragment;

/** The home tiles: open transfer orders, pending notes and negative products. */
public class TransferenciaNotaTest extends StandInTest {

    /**
     * Logs in and blocks until every counter shows one, because clicking a tile earlier could open
     * a list whose data has not yet arrived.
     */
    private MainActivity home() {
        MainActivity main = abreMain("52998224725", "850125");
        esperaAte(() -> "1".equals(texto(main, R.id.tvOtAberto)) && "1".equals(texto(main, R.id.tvNotaPendente)) && "1".equals(texto(main, R.id.tvProdNeg)));
        return main;
    }

    @Test
    public void openTransferOrdersTileListsThemAndARowShowsItsProducts() {
        MainActivity main = home();
        main.findViewById(R.id.llOtAberto).performClick();
        // performClick only schedules the fragment transaction, and idling the main looper commits
        // it so that findFragmentById sees the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OtAbertoFragment);
        RecyclerView ots = main.findViewById(R.id.rvOtAberto);
        // The adapter fills asynchronously, so the test waits for exactly one row before it reads
        // the row texts.
        esperaAte(() -> itens(ots) == 1);
        assertTrue(linhas(ots).contains("000777"));

        // A row click starts an activity instead of swapping a fragment. Robolectric records the
        // Intent without launching it, so the test polls for that Intent and builds
        // OtAbertoActivity from it by hand.
        ots.getChildAt(0).performClick();
        esperaAte(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent it = shadowOf(main).getNextStartedActivity();
        OtAbertoActivity ot = Robolectric.buildActivity(OtAbertoActivity.class, it).setup().get();
        assertEquals("000777", texto(ot, R.id.tvNumeroOt));
        assertTrue(texto(ot, R.id.tvLojaOrigem).contains("PI"));
        // The product list is read straight after setup(), with no wait.
        RecyclerView produtos = ot.findViewById(R.id.rvProdutos);
        // Three product lines and a total line for each of the two parent products, most first.
        assertEquals(5, itens(produtos));
        assertTrue(textos(produtos.getChildAt(0)).contains("6"));
    }

    @Test
    public void pendingNotesTileListsThePendingNotes() {
        MainActivity main = home();
        main.findViewById(R.id.llNotaPendente).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EntradaMercadoriaFragment);
        RecyclerView notas = main.findViewById(R.id.rvNotas);
        esperaAte(() -> itens(notas) == 1);
        String linha = linhas(notas);
        assertTrue(linha, linha.contains("123456") && linha.contains("CALCADOS SUL LTDA"));
    }

    @Test
    public void negativeProductsTileOpensTheNegativeStockTab() {
        MainActivity main = home();
        main.findViewById(R.id.llProdNeg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AnalyticsTabFragment);
        // The page switch to the third tab (index 2) can lag behind the fragment commit, so it is
        // polled rather than asserted once.
        esperaAte(() -> ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.vpAnalyticsMain)).getCurrentItem() == 2);
    }
}
