/*
 * Drives the product screens of MainActivity end to end under Robolectric: the stock lookup, the
 * per-store stock list, the product search that leads to the price and label screens, and the
 * price-change list that leads to a product and its history. Each test opens MainActivity with
 * abreMain, switches fragment with abreMenu, types into the SearchView with pesquisa, then polls
 * with esperaAte because the screens load their data asynchronously. A RecyclerView creates no
 * child rows without a layout pass, so each list is measured and laid out by hand before textos or
 * getChildAt reads it.
 */
package br.com.garrero.shoeloja_2.produto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.StandInTest;
import br.com.garrero.shoeloja_2.activity.AlteracaoPrecoActivity;
import br.com.garrero.shoeloja_2.activity.GerarEtiquetaActivity;
import br.com.garrero.shoeloja_2.activity.MainActivity;
import br.com.garrero.shoeloja_2.activity.UtiProdutoActivity;
import br.com.garrero.shoeloja_2.model.Grupo;
import br.com.garrero.shoeloja_2.model.Produto;
import br.com.garrero.shoeloja_2.model.Uti;

public class ProdutoTest extends StandInTest {

    /**
     * Submits the code as if the user pressed search, then runs every task queued on the main
     * looper so the listeners react before the caller asserts. Answers that arrive later still
     * need esperaAte. It works on any activity that holds an svCodigoProduto SearchView.
     */
    static void pesquisa(android.app.Activity tela, String codigo) {
        ((SearchView) tela.findViewById(R.id.svCodigoProduto)).setQuery(codigo, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void productLookUpFillsTheCardStockGridAndSimilarProducts() {
        MainActivity main = abreMain("52998224725", "850125");
        abreMenu(main, R.id.nav_drawer_consult_estoque);

        pesquisa(main, "12345");
        // The toast is read right after the looper idles, with no esperaAte, so the refusal of a
        // five-digit code must happen without waiting on any asynchronous load.
        assertEquals("Código incompleto!", ShadowToast.getTextOfLatestToast());

        pesquisa(main, "100001001");
        // The card fills asynchronously, so the test waits for the parent code first and reads the
        // other fields once it shows.
        esperaAte(() -> "100001001".equals(texto(main, R.id.tvCodigoPai)));
        assertEquals("TENIS CORRIDA VELOX", texto(main, R.id.tvDescricao));
        assertTrue(texto(main, R.id.tvGrupo).contains("TENIS MARCA"));
        assertEquals("VELOX", texto(main, R.id.tvMarca));
        assertTrue(texto(main, R.id.tvPrecoPor).contains("299,90"));
        // The sizes line covers the whole range, from 39 through 42.
        assertTrue(texto(main, R.id.tvTamanhos).contains("39") && texto(main, R.id.tvTamanhos).contains("42"));
        // Store 11's stock (data.json): 3 + 1 of colour 01, 2 of colour 02.
        esperaAte(() -> "6".equals(texto(main, R.id.tvQntPares)));
        // There are two colour rows, one for each colour in the stock comment above.
        assertEquals(2, itens(main.findViewById(R.id.rvCores)));
        assertEquals(View.GONE, main.findViewById(R.id.tvProdutoSemEstoque).getVisibility());
        // Similar products come from a separate load, so they get their own wait.
        esperaAte(() -> itens(main.findViewById(R.id.rvSimilares)) == 1);

        // The size typed reaches the similar-products call: nothing similar in 42.
        ((EditText) main.findViewById(R.id.etTamanhoProduto)).setText("42");
        esperaAte(() -> main.findViewById(R.id.lSimilarPrd).getVisibility() == View.GONE);
        ((EditText) main.findViewById(R.id.etTamanhoProduto)).setText("40");
        esperaAte(() -> main.findViewById(R.id.lSimilarPrd).getVisibility() == View.VISIBLE && itens(main.findViewById(R.id.rvSimilares)) == 1);

        pesquisa(main, "4004");
        // Typing 4004 shows parent code 400004004, so the screen accepts a short code and shows it
        // in full.
        esperaAte(() -> "400004004".equals(texto(main, R.id.tvCodigoPai)));
        esperaAte(() -> main.findViewById(R.id.tvProdutoSemEstoque).getVisibility() == View.VISIBLE);
        assertEquals("Produto sem estoque", texto(main, R.id.tvProdutoSemEstoque));

        // Today's searches are offered when the screen opens again, until the history is cleared.
        abreMenu(main, R.id.nav_drawer_consult_estoque);
        // Both 12345 and 100001001 begin with "1", but only 100001001 is offered, so the refused
        // code never entered the history. 4004 does not match the prefix.
        assertEquals("100001001", sugestoes(main, "1"));
        shadowOf(main).clickMenuItem(R.id.action_clear_history);
        assertEquals("Histórico de pesquisas limpo!", ShadowToast.getTextOfLatestToast());
        abreMenu(main, R.id.nav_drawer_consult_estoque);
        // An empty string means the suggestion adapter has no items left after the clear.
        assertEquals("", sugestoes(main, "1"));
    }

    /** What the search box offers from the day's history for this text. */
    static String sugestoes(MainActivity main, String texto) {
        // Reaches the SearchView's inner text field through the platform id
        // android:id/search_src_text. Typing there runs the suggestion filter, which finishes once
        // the looper idles.
        AutoCompleteTextView campo = main.findViewById(main.getResources().getIdentifier("android:id/search_src_text", null, null));
        campo.setText(texto);
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder todas = new StringBuilder();
        // Joins every offered item with commas. With no items the result is the empty string,
        // which the callers treat as "no suggestions".
        for (int i = 0; i < campo.getAdapter().getCount(); i++) todas.append(i > 0 ? "," : "").append(campo.getAdapter().getItem(i));
        return todas.toString();
    }

    @Test
    public void storesStockListsEachStoreOrTheServersError() {
        MainActivity main = abreMain("52998224725", "850125");
        abreMenu(main, R.id.nav_drawer_est_lojas);

        // A thirteen-digit code is accepted on this screen.
        pesquisa(main, "1000010010140");
        RecyclerView lojas = main.findViewById(R.id.rvEstoqueLojas);
        esperaAte(() -> itens(lojas) == 2);
        // Measuring with zero specs and laying out in a fixed 720 by 2000 box makes the
        // RecyclerView create its rows, so textos has text to read.
        lojas.measure(0, 0);
        lojas.layout(0, 0, 720, 2000);
        String linhas = textos(lojas);
        // The joined row text is the failure message, so a failed check prints everything the rows
        // showed.
        assertTrue(linhas, linhas.contains("11 - G2") && linhas.contains("3") && linhas.contains("13 - PI") && linhas.contains("5"));

        // An unknown code is answered with both an empty-state line and a toast that names the
        // code.
        pesquisa(main, "9999999990140");
        // Each search is sent twice (typed length and submit): wait for the line itself, whichever answer is last.
        TextView semProduto = main.getSupportFragmentManager().findFragmentById(R.id.container).requireView().findViewById(R.id.tvSemProduto);
        esperaAte(() -> semProduto.getVisibility() == View.VISIBLE && "Sem produtos".equals(semProduto.getText().toString()));
        assertEquals("Produto 9999999990140 não encontrado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void labelSearchViewsAProductAndGeneratesItsLabel() throws Exception {
        MainActivity main = abreMain("52998224725", "850125");
        abreMenu(main, R.id.nav_drawer_acha_produto);
        Spinner categorias = main.findViewById(R.id.spinnerCategoryFilter);
        // The search below runs only after the category filter holds its seven entries from the
        // server.
        esperaAte(() -> categorias.getAdapter() != null && categorias.getCount() == 7);

        pesquisa(main, "GUARDA-CHUVA");
        // A search with no match shows the empty-state line instead of the list.
        esperaAte(() -> main.findViewById(R.id.tvListaProdutosSemDados).getVisibility() == View.VISIBLE);
        assertEquals("Sem produtos", texto(main, R.id.tvListaProdutosSemDados));

        pesquisa(main, "TENIS");
        RecyclerView produtos = main.findViewById(R.id.recyclerViewProdutosImagem);
        esperaAte(() -> itens(produtos) == 2);
        produtos.measure(0, 0);
        produtos.layout(0, 0, 720, 3000);
        // Tapping a product opens an options dialog. Its first entry opens AlteracaoPrecoActivity
        // and its second opens GerarEtiquetaActivity.
        produtos.getChildAt(0).performClick();
        AlertDialog opcoes = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lista = opcoes.getListView();
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        // The activity starts after an asynchronous step, so the test waits for the intent to be
        // queued.
        esperaAte(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent visualiza = shadowOf(main).getNextStartedActivity();
        assertEquals(AlteracaoPrecoActivity.class.getName(), visualiza.getComponent().getClassName());
        // Robolectric only records started intents, so the target activity is built from the
        // intent by hand.
        AlteracaoPrecoActivity produto = Robolectric.buildActivity(AlteracaoPrecoActivity.class, visualiza).setup().get();
        esperaAte(() -> "100001001".equals(texto(produto, R.id.tvCodigoPai)));
        // The toolbar home item finishes the product screen.
        shadowOf(produto).clickMenuItem(android.R.id.home);
        assertTrue(produto.isFinishing());

        produtos.getChildAt(0).performClick();
        opcoes = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second entry, position 1, opens the label screen right away, with no wait needed.
        opcoes.getListView().performItemClick(opcoes.getListView().getChildAt(1), 1, 1);
        Intent etiqueta = shadowOf(main).getNextStartedActivity();
        assertEquals(GerarEtiquetaActivity.class.getName(), etiqueta.getComponent().getClassName());

        GerarEtiquetaActivity gera = Robolectric.buildActivity(GerarEtiquetaActivity.class, etiqueta).setup().get();
        Spinner cores = gera.findViewById(R.id.spinnerCores);
        Spinner tamanhos = gera.findViewById(R.id.spinnerTamanhos);
        // The spinners fill asynchronously. Two colours and four sizes match the sizes 39 to 42 on
        // the stock card.
        esperaAte(() -> cores.getCount() == 2 && tamanhos.getCount() == 4);
        cores.setSelection(1);
        tamanhos.setSelection(2);
        // The full code and description are read at once after the click, so generating the label
        // is synchronous.
        gera.findViewById(R.id.btnGerarEtiqueta).performClick();
        assertEquals("1000010010241", texto(gera, R.id.tvCodigoCompleto));
        assertEquals("TENIS CORRIDA VELOX", texto(gera, R.id.tvDescricao));
        assertNotNull(((ImageView) gera.findViewById(R.id.imageViewEtiqueta)).getDrawable());

        // The card gets an exact 720 width and a layout before sharing, so it has a size when it
        // is turned into the PNG checked below.
        gera.findViewById(R.id.cvEtiqueta).measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
        gera.findViewById(R.id.cvEtiqueta).layout(0, 0, 720, 400);
        gera.findViewById(R.id.btnCompartilhar).performClick();
        Intent compartilha = shadowOf(gera).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, compartilha.getAction());
        android.net.Uri uri = compartilha.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is shared through a content provider URI with the app's authority, and the
        // PNG file behind it sits in the external cache directory.
        assertEquals("br.com.garrero.shoeloja_2.provider", uri.getAuthority());
        assertTrue(new java.io.File(gera.getExternalCacheDir(), "etiqueta_produto.png").length() > 0);
    }

    @Test
    public void labelNeedsColourAndSize() {
        // entra only logs in. The label screen is then started straight from an intent, without
        // MainActivity.
        entra("52998224725", "850125");
        GerarEtiquetaActivity gera = Robolectric.buildActivity(GerarEtiquetaActivity.class,
                new Intent(context, GerarEtiquetaActivity.class).putExtra("codigo", "999999999").putExtra("nome", "X")).setup().get();
        // The screen shows a toast while loading this code. Waiting for it means the toast read
        // after the click is the button's own.
        esperaAte(() -> ShadowToast.getTextOfLatestToast() != null);
        gera.findViewById(R.id.btnGerarEtiqueta).performClick();
        // Clicking with no colour and size selected is refused with this toast.
        assertEquals("Selecione cor e tamanho", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void priceChangesOfThePeriodOpenTheirProductAndTheUtiScreenShowsTheHistory() {
        MainActivity main = abreMain("52998224725", "850125");
        abreMenu(main, R.id.nav_drawer_alteracao_preco);
        RecyclerView pai = main.findViewById(R.id.rvAlteracaoPrecoPai);
        RecyclerView cor = main.findViewById(R.id.rvAlteracaoPrecoCor);
        // The last 7 days (data.json): a parent change 2 days ago, a colour change yesterday.
        esperaAte(() -> itens(pai) == 1 && itens(cor) == 1);

        shadowOf(main).clickMenuItem(R.id.action_filter);
        androidx.appcompat.app.AlertDialog filtro = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The third filter option applies at once, with no wait. It empties the parent list, shows
        // its empty-state line and keeps the colour change.
        filtro.getListView().performItemClick(filtro.getListView().getChildAt(2), 2, 2);
        assertEquals(0, itens(pai));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvSemAlteracoesPai).getVisibility());
        assertEquals(1, itens(cor));

        cor.measure(0, 0);
        cor.layout(0, 0, 720, 2000);
        // Tapping the colour change starts the product screen with an alteracaoPreco flag and the
        // change's group as a Parcelable extra.
        cor.getChildAt(0).performClick();
        esperaAte(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent abre = shadowOf(main).getNextStartedActivity();
        assertTrue(abre.getBooleanExtra("alteracaoPreco", false));
        assertEquals("INFANTIL", ((Grupo) abre.getParcelableExtra("grupo")).descricao);
        AlteracaoPrecoActivity produto = Robolectric.buildActivity(AlteracaoPrecoActivity.class, abre).setup().get();
        esperaAte(() -> "300003003".equals(texto(produto, R.id.tvCodigoPai)));
        // The product screen shows the group passed in the intent.
        assertTrue(texto(produto, R.id.tvGrupo).contains("INFANTIL"));

        // The Uti is built by hand with product code 10000100101. That code starts with 100001001,
        // whose price history and colour-01 stock the screen then shows.
        Uti uti = new Uti();
        uti.codProduto = "10000100101";
        uti.descProduto = "TENIS CORRIDA VELOX AZUL";
        uti.grupo = ((Grupo) abre.getParcelableExtra("grupo"));
        uti.ultimaEntrada = new java.util.Date();
        uti.ultimaVenda = new java.util.Date();
        UtiProdutoActivity detalhe = Robolectric.buildActivity(UtiProdutoActivity.class,
                new Intent(context, UtiProdutoActivity.class).putExtra("utiProduto", uti)).setup().get();
        TableLayout historico = detalhe.findViewById(R.id.tlHistoricoAlteracoes);
        // A header and the two changes of 100001001.
        esperaAte(() -> historico.getChildCount() == 3);
        assertTrue(textos(historico).contains("299,90"));
        // Store 11's stock of colour 01 by size (data.json): 3 pairs in 40, 1 in 41.
        RecyclerView cores = detalhe.findViewById(R.id.rvCores);
        cores.measure(0, 0);
        cores.layout(0, 0, 720, 2000);
        // Each colour row holds a nested size grid. The outer list must be laid out first so that
        // row 0 exists, then the inner grid is laid out wide enough to create every size cell.
        RecyclerView grade = cores.getChildAt(0).findViewById(R.id.rvGrade);
        grade.measure(0, 0);
        grade.layout(0, 0, 2000, 400);
        // textos gives each text followed by a newline, size then pairs: 39 has 0, 40 has 3, 41
        // has 1, 42 has 0.
        assertEquals("39\n0\n40\n3\n41\n1\n42\n0\n", textos(grade));
    }
}
