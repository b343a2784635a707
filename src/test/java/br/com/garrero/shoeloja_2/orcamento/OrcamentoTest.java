/*
 * Exercises the budget screen end to end: lists by status and profile, new budgets from typed and
 * scanned codes, extra items, cancellation, viewing, payment by every method, contingency and
 * network failures. Its static helpers are also used by other tests. abreOrcamentos opens the
 * drawer entry and waits until every status tab has found the web service up. pressionaOrcamento
 * long-presses a row to raise its popup, and digitaProduto, leProduto, campo and puxaParaAtualizar
 * drive the product dialog, the scanner result, form fields and pull-to-refresh. Server-side
 * effects are read back from server.dados, server.impressos and the latest toast.
 */
package br.com.garrero.shoeloja_2.orcamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.StandInTest;
import br.com.garrero.shoeloja_2.activity.MainActivity;
import br.com.garrero.shoeloja_2.activity.MaisItensActivity;
import br.com.garrero.shoeloja_2.activity.NovoOrcamentoActivity;
import br.com.garrero.shoeloja_2.activity.PagamentoActivity;
import br.com.garrero.shoeloja_2.dao.OrcamentoDao;
import br.com.garrero.shoeloja_2.model.Orcamento;
import standin.Dados;

public class OrcamentoTest extends StandInTest {

    /**
     * The tab is chosen by its status string resource, such as R.string.status_orc_aberto, and the
     * list returned is that tab's rvOrcamentos.
     */
    static RecyclerView listaOrcamentos(MainActivity main, int status) {
        return listaDaAba(main, status, R.id.rvOrcamentos);
    }

    MainActivity abreOrcamentos(String cpf, String senha) {
        return abreOrcamentos(abreMain(cpf, senha));
    }

    /** Opens the budget screen from the drawer and waits for its lists. */
    static MainActivity abreOrcamentos(MainActivity main) {
        abreMenu(main, R.id.nav_drawer_orcamentos);
        // Until the open tab's adapter is set, its list cannot be read at all.
        esperaAte(() -> listaOrcamentos(main, R.string.status_orc_aberto).getAdapter() != null);
        // Each tab learns on its own thread that the web service is up; its popup depends on it.
        esperaAte(() -> soapAtivo(main, R.string.status_orc_aberto) && soapAtivo(main, R.string.status_orc_finalizado)
                && soapAtivo(main, R.string.status_orc_cancelado));
        return main;
    }

    static boolean soapAtivo(MainActivity main, int status) {
        try {
            // FragmentManager.findFragment walks up from the list view to the fragment that owns
            // it, which is where the flag lives.
            Fragment aba = FragmentManager.findFragment(listaOrcamentos(main, status));
            java.lang.reflect.Field campo = aba.getClass().getDeclaredField("soapAtivo");
            campo.setAccessible(true);
            // soapAtivo is private, so it is read by reflection. A missing or inaccessible field
            // becomes an AssertionError, which fails the test immediately instead of leaving the
            // wait to spin.
            return campo.getBoolean(aba);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void managerListsTodaysBudgetsByStatusAndMayCreateOne() {
        MainActivity main = abreOrcamentos("52998224725", "850125");

        assertTrue(linhas(listaOrcamentos(main, R.string.status_orc_aberto)).contains("000501"));
        assertTrue(linhas(listaOrcamentos(main, R.string.status_orc_finalizado)).contains("000502"));
        assertTrue(linhas(listaOrcamentos(main, R.string.status_orc_cancelado)).contains("000503"));
        // The new-budget button becomes visible after the lists have loaded, so it is polled.
        esperaAte(() -> main.findViewById(R.id.fabOrcamentos).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sellerSeesOnlyOwnBudgetsAndNoNewButton() {
        MainActivity main = abreOrcamentos("12345678909", "921509");

        assertTrue(linhas(listaOrcamentos(main, R.string.status_orc_cancelado)).contains("000503"));
        // An empty string from linhas means the open tab shows no rows at all for this seller.
        assertEquals("", linhas(listaOrcamentos(main, R.string.status_orc_aberto)));
        assertEquals(View.GONE, main.findViewById(R.id.fabOrcamentos).getVisibility());
    }

    @Test
    public void newBudgetWithTypedAndScannedProductsIsSentAndListed() {
        MainActivity main = abreOrcamentos("52998224725", "850125");
        esperaAte(() -> main.findViewById(R.id.fabOrcamentos).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.fabOrcamentos).performClick();
        esperaAte(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent it = shadowOf(main).getNextStartedActivity();
        NovoOrcamentoActivity novo = Robolectric.buildActivity(NovoOrcamentoActivity.class, it).setup().get();

        shadowOf(novo).clickMenuItem(R.id.confirma);
        // Confirming with no products is refused with a toast, and the activity stays open for the
        // fields below.
        assertEquals("Sem produtos", ShadowToast.getTextOfLatestToast());

        campo(novo, R.id.tilNomeCliente, "ROBERTA NUNES");
        campo(novo, R.id.tilCpfCliente, "11144477735");
        campo(novo, R.id.tilEmailCliente, "roberta@exemplo.com");
        digitaProduto(novo, "1000010010140");
        digitaProduto(novo, "1000010010140");
        leProduto(novo, "2000020020335");
        // The same code typed twice plus one scanned code gives three units. The total 729,70 is
        // the sum of those three unit prices.
        assertEquals("3", ((TextView) novo.findViewById(R.id.tvQuantidadeProduto)).getText().toString());
        assertEquals("729,70", ((TextView) novo.findViewById(R.id.tvValorTotal)).getText().toString());

        shadowOf(novo).clickMenuItem(R.id.confirma);
        esperaAte(novo::isFinishing);
        assertEquals("Orçamento incluído!", ShadowToast.getTextOfLatestToast());

        // The list's parent is its SwipeRefreshLayout, and a refresh is needed before the new
        // budget is fetched into the open tab.
        SwipeRefreshLayout sr = (SwipeRefreshLayout) listaOrcamentos(main, R.string.status_orc_aberto).getParent();
        puxaParaAtualizar(sr);
        esperaAte(() -> linhas(listaOrcamentos(main, R.string.status_orc_aberto)).contains("ROBERTA NUNES"));
        Dados.Orcamento enviado = server.dados.orcamentos.stream().filter(o -> o.cliente.equals("ROBERTA NUNES")).findFirst().get();
        // The two typed entries of one code arrive as a single item with quantity 2, and the
        // scanned code is the second item.
        assertEquals(2, enviado.itens.get(0).quantidade);
        assertEquals("2000020020335", enviado.itens.get(1).codigo);
    }

    /** Long-presses the row of this budget in a tab, which opens its popup menu. */
    static void pressionaOrcamento(MainActivity main, int status, String codigo) {
        RecyclerView rv = listaOrcamentos(main, status);
        linhas(rv);
        // Only rows currently attached to the RecyclerView are searched, so a budget scrolled out
        // of view is not found, and the helper throws.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (textos(rv.getChildAt(i)).contains(codigo)) {
                rv.getChildAt(i).performLongClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no budget " + codigo);
    }

    @Test
    public void moreItemsAreSentAndTheReceiptPrinted() throws Exception {
        MainActivity main = abreOrcamentos("52998224725", "850125");
        pressionaOrcamento(main, R.string.status_orc_aberto, "000501");
        clicaNoPopup("Mais itens");
        Intent it = shadowOf(main).getNextStartedActivity();
        MaisItensActivity mais = Robolectric.buildActivity(MaisItensActivity.class, it).setup().get();
        // Budget 000501 already holds two units before anything is added.
        assertEquals("2", ((TextView) mais.findViewById(R.id.tvQuantidadeProduto)).getText().toString());

        digitaProduto(mais, "3000030030529");
        shadowOf(mais).clickMenuItem(R.id.confirma);
        esperaAte(mais::isFinishing);

        assertEquals("Orçamento incluído!", ShadowToast.getTextOfLatestToast());
        // Adding one product leaves 000501 with three items on the server, and the receipt printed
        // afterwards shows the new total of 589,70.
        assertEquals(3, server.dados.orcamentos.stream().filter(o -> o.codigo.equals("000501")).findFirst().get().itens.size());
        esperaAte(() -> !server.impressos.isEmpty());
        String recibo = server.impressos.get(0);
        assertTrue(recibo, recibo.contains("ORCAMENTO -> 000501"));
        assertTrue(recibo, recibo.contains("589,70"));

        // A reply other than "ok" is reported, and nothing is printed.
        server.impressos.clear();
        pressionaOrcamento(main, R.string.status_orc_aberto, "000501");
        clicaNoPopup("Mais itens");
        MaisItensActivity outra = Robolectric.buildActivity(MaisItensActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        digitaProduto(outra, "3000030030529");
        // The user is blocked only after the product look-up has succeeded, so only the send is
        // refused, and the server's message becomes the toast.
        server.dados.bloqueia("52998224725");
        shadowOf(outra).clickMenuItem(R.id.confirma);
        esperaAte(outra::isFinishing);
        assertEquals("Aplicativo bloqueado para este usuário. Procure o gerente.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.impressos.isEmpty());
    }

    @Test
    public void cancelWithAReasonMovesTheBudgetToCancelled() {
        MainActivity main = abreOrcamentos("52998224725", "850125");
        pressionaOrcamento(main, R.string.status_orc_aberto, "000501");
        clicaNoPopup("Cancelar");
        // The reason dialog hangs off one of the tab fragments rather than the screen fragment, so
        // each tab's child manager is searched for the tag "motivo_canc_orc".
        esperaAte(() -> main.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f.getChildFragmentManager().findFragmentByTag("motivo_canc_orc") != null));
        DialogFragment motivos = main.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments().stream()
                .map(f -> (DialogFragment) f.getChildFragmentManager().findFragmentByTag("motivo_canc_orc")).filter(f -> f != null).findFirst().get();
        Spinner spinner = motivos.requireView().findViewById(R.id.sTipoCancelamento);
        assertEquals(3, spinner.getCount());
        // Position 1 of the three reasons is the one recorded as motivo "02" on the server, as
        // asserted at the end.
        spinner.setSelection(1);
        motivos.requireView().findViewById(R.id.bConfirmar).performClick();

        // The budget leaves the open tab without a refresh, but the cancelled tab needs a
        // pull-to-refresh before it shows the budget.
        esperaAte(() -> !linhas(listaOrcamentos(main, R.string.status_orc_aberto)).contains("000501"));
        assertEquals("Orçamento 000501 cancelado", ShadowToast.getTextOfLatestToast());
        puxaParaAtualizar((SwipeRefreshLayout) listaOrcamentos(main, R.string.status_orc_cancelado).getParent());
        esperaAte(() -> linhas(listaOrcamentos(main, R.string.status_orc_cancelado)).contains("000501"));
        assertEquals("C", server.dados.orcamentos.stream().filter(o -> o.codigo.equals("000501")).findFirst().get().status);
        assertEquals("02", server.dados.orcamentos.stream().filter(o -> o.codigo.equals("000501")).findFirst().get().motivo);
    }

    @Test
    public void viewShowsTheItemsAndTotalAndThePopupFollowsProfileAndStatus() {
        MainActivity main = abreOrcamentos("52998224725", "850125");
        pressionaOrcamento(main, R.string.status_orc_finalizado, "000502");
        // A finalised budget offers viewing and both payment entries but not "Mais itens" or
        // "Cancelar", which the open budget below adds.
        assertEquals(List.of("Visualizar", "Pagar", "Pagar com biometria"), itensDoPopup());
        clicaNoPopup("Visualizar");
        String detalhe = textos(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(detalhe, detalhe.contains("000502"));
        // Either capitalisation of the item count is accepted.
        assertTrue(detalhe, detalhe.contains("2 itens") || detalhe.contains("2 Itens"));
        assertTrue(detalhe, detalhe.contains("599,80"));
        // BAG0007 (data.json) is linked to the budget's seller.
        assertTrue(detalhe, detalhe.contains("ShopBag: BRUNO LIMA"));

        pressionaOrcamento(main, R.string.status_orc_aberto, "000501");
        assertEquals(List.of("Visualizar", "Mais itens", "Pagar", "Pagar com biometria", "Cancelar"), itensDoPopup());
    }

    @Test
    public void payingWithEveryMethodFinalisesTheBudgetAndPrints() {
        MainActivity main = abreOrcamentos("52998224725", "850125");
        pressionaOrcamento(main, R.string.status_orc_aberto, "000501");
        clicaNoPopup("Pagar");
        Intent it = shadowOf(main).getNextStartedActivity();
        PagamentoActivity pag = Robolectric.buildActivity(PagamentoActivity.class, it).setup().get();
        EditText valor = pag.findViewById(R.id.etValorPago);
        Button confirma = pag.findViewById(R.id.btnConfirmarPagamento);

        // 429,80 in all: too much is refused, then cash, Pix, credit in 3x, credit confirmed
        // without a tile (1x) and debit.
        valor.setText("50000");
        pag.findViewById(R.id.btnDinheiro).performClick();
        assertEquals("O valor pago não pode ser maior que o restante.", ShadowToast.getTextOfLatestToast());
        valor.setText("10000");
        pag.findViewById(R.id.btnDinheiro).performClick();
        valor.setText("5000");
        pag.findViewById(R.id.btnPix).performClick();
        valor.setText("20000");
        pag.findViewById(R.id.btnCartaoCC).performClick();
        AlertDialog cartao = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) cartao.findViewById(R.id.etNSU)).setText("123456789");
        GridView parcelas = cartao.findViewById(R.id.gridParcelas);
        // Grid position 2 is 3x, stored as "3" in index 2 of that payment.
        parcelas.performItemClick(null, 2, 2);
        // After 100,00 + 50,00 + 200,00 = 350,00, another 79,80 is still owed, so confirming is
        // not yet possible.
        assertFalse(confirma.isEnabled());
        valor.setText("3000");
        pag.findViewById(R.id.btnCartaoCC).performClick();
        AlertDialog credito = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) credito.findViewById(R.id.etNSU)).setText("555555555");
        credito.findViewById(R.id.btnConfirmarPopup).performClick();
        valor.setText("4980");
        pag.findViewById(R.id.btnCartaoCD).performClick();
        AlertDialog debito = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) debito.findViewById(R.id.etNSU)).setText("987654321");
        debito.findViewById(R.id.btnConfirmarPopup).performClick();
        // Only once the remainder reaches zero is the confirm button enabled.
        assertTrue(confirma.isEnabled());

        confirma.performClick();
        esperaAte(pag::isFinishing);
        assertEquals("Orçamento pago com sucesso!", ShadowToast.getTextOfLatestToast());
        Dados.Orcamento pago = server.dados.orcamentos.stream().filter(o -> o.codigo.equals("000501")).findFirst().get();
        assertEquals("F", pago.status);
        assertEquals(5, pago.pagamentos.size());
        assertEquals("3", pago.pagamentos.get(2)[2]);
        // The card confirmed from the popup without picking a tile is recorded as one instalment.
        assertEquals("1", pago.pagamentos.get(3)[2]);
        esperaAte(() -> !server.impressos.isEmpty());
        assertTrue(server.impressos.get(0).contains("000501"));
    }

    @Test
    public void inContingencyTheListNewBudgetAndPaymentGoThroughRest() {
        // Adding "11" to server.foraDoAr before login is what puts this test in contingency.
        server.foraDoAr.add("11");
        MainActivity main = abreMain("52998224725", "850125");
        // A budget kept on the device, not yet sent, stays through the contingency refresh.
        Orcamento pendente = new Orcamento();
        pendente.vendedor = "000101";
        pendente.cliente = "LUCIA PENDENTE";
        pendente.status = "A";
        pendente.dataHora = new Date();
        pendente.integrado = "N";
        // The budget is saved locally before the budget screen opens, so the first list load has
        // to keep it alongside the server's budgets.
        new OrcamentoDao(context).salvar(pendente);
        abreOrcamentos(main);
        assertTrue(linhas(listaOrcamentos(main, R.string.status_orc_aberto)).contains("000501"));
        assertTrue(linhas(listaOrcamentos(main, R.string.status_orc_aberto)).contains("LUCIA PENDENTE"));

        esperaAte(() -> main.findViewById(R.id.fabOrcamentos).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.fabOrcamentos).performClick();
        esperaAte(() -> shadowOf(main).peekNextStartedActivity() != null);
        NovoOrcamentoActivity novo = Robolectric.buildActivity(NovoOrcamentoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        campo(novo, R.id.tilNomeCliente, "PAULO CONTINGENCIA");
        digitaProduto(novo, "2000020020336");
        shadowOf(novo).clickMenuItem(R.id.confirma);
        esperaAte(novo::isFinishing);
        Dados.Orcamento enviado = server.dados.orcamentos.stream().filter(o -> o.cliente.equals("PAULO CONTINGENCIA")).findFirst().get();
        // A single unit of 2000020020336 gives the total of 129,90.
        assertEquals(129.90, enviado.total(), 0.001);

        puxaParaAtualizar((SwipeRefreshLayout) listaOrcamentos(main, R.string.status_orc_aberto).getParent());
        esperaAte(() -> linhas(listaOrcamentos(main, R.string.status_orc_aberto)).contains("PAULO CONTINGENCIA"));
        pressionaOrcamento(main, R.string.status_orc_aberto, enviado.codigo);
        clicaNoPopup("Pagar");
        PagamentoActivity pag = Robolectric.buildActivity(PagamentoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) pag.findViewById(R.id.etValorPago)).setText("12990");
        pag.findViewById(R.id.btnPix).performClick();
        pag.findViewById(R.id.btnConfirmarPagamento).performClick();
        esperaAte(pag::isFinishing);
        // enviado is the element taken from the server's own list, so its status is checked
        // without a second lookup.
        assertEquals("F", enviado.status);
    }

    @Test
    public void aPaymentRetriedAfterARefusedConnectionIsSentOnce() throws Exception {
        MainActivity main = abreOrcamentos("52998224725", "850125");
        pressionaOrcamento(main, R.string.status_orc_aberto, "000501");
        clicaNoPopup("Pagar");
        PagamentoActivity pag = Robolectric.buildActivity(PagamentoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) pag.findViewById(R.id.etValorPago)).setText("42980");
        pag.findViewById(R.id.btnDinheiro).performClick();

        // pausa makes the server refuse connections. The finally block resumes it even if an
        // assertion fails, so later tests are not left without a server.
        server.pausa();
        try {
            pag.findViewById(R.id.btnConfirmarPagamento).performClick();
            esperaAte(() -> "Erro no webservice de pagamento".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(pag.isFinishing());
        } finally {
            server.retoma();
        }
        // The retry must reach the server exactly once. A single recorded payment shows that the
        // refused attempt left nothing behind and was not replayed.
        pag.findViewById(R.id.btnConfirmarPagamento).performClick();
        esperaAte(pag::isFinishing);
        assertEquals(1, server.dados.orcamentos.stream().filter(o -> o.codigo.equals("000501")).findFirst().get().pagamentos.size());
    }

    @Test
    public void aNewBudgetRefusedByTheNetworkSaysSo() throws Exception {
        MainActivity main = abreOrcamentos("52998224725", "850125");
        esperaAte(() -> main.findViewById(R.id.fabOrcamentos).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.fabOrcamentos).performClick();
        esperaAte(() -> shadowOf(main).peekNextStartedActivity() != null);
        NovoOrcamentoActivity novo = Robolectric.buildActivity(NovoOrcamentoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        digitaProduto(novo, "1000010010140");

        server.pausa();
        try {
            // The failed scan look-up says so once, with no second, null-pointer message.
            int avisos = ShadowToast.shownToastCount();
            leProduto(novo, "2000020020335");
            assertEquals(avisos + 1, ShadowToast.shownToastCount());
            assertEquals("Falha ao acessar o servidor!", ShadowToast.getTextOfLatestToast());
            // With the server still paused, confirming finishes the activity and shows the same
            // failure message.
            shadowOf(novo).clickMenuItem(R.id.confirma);
            esperaAte(novo::isFinishing);
            assertEquals("Falha ao acessar o servidor!", ShadowToast.getTextOfLatestToast());
        } finally {
            server.retoma();
        }
    }

    static void campo(Activity activity, int til, String texto) {
        ((TextInputLayout) activity.findViewById(til)).getEditText().setText(texto);
    }

    /**
     * Opens the "codigo_produto" dialog, asserts that it exists, types the code and searches.
     * Idling the looper then applies the look-up's result to the screen.
     */
    static void digitaProduto(Activity activity, String codigo) {
        activity.findViewById(R.id.fabMaisProdutoDigitar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("codigo_produto");
        assertNotNull(dialog);
        ((TextView) dialog.requireView().findViewById(R.id.etCodigoProduto)).setText(codigo);
        dialog.requireView().findViewById(R.id.btConsultarProduto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void leProduto(Activity activity, String codigo) {
        activity.findViewById(R.id.fabMaisProdutoScanner).performClick();
        // The scanner is started for a result. The test answers it with SCAN_RESULT and the
        // CODE_128 format, as a scanner app would.
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        Intent resultado = new Intent().putExtra("SCAN_RESULT", codigo).putExtra("SCAN_RESULT_FORMAT", "CODE_128");
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, resultado);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * No swipe gesture is simulated. The private mListener is fetched by reflection and its
     * onRefresh is called directly, and a reflection failure becomes an AssertionError.
     */
    static void puxaParaAtualizar(SwipeRefreshLayout sr) {
        try {
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(sr)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
