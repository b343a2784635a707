/*
 * Exercises the exchange screens end to end. It covers the tabbed list in MainActivity split by
 * status and the long-press popup whose actions depend on the profile. It also covers
 * NovaTrocaActivity with products typed, scanned or picked from a coupon in TrocaCupomActivity.
 * The static helpers find a tab's RecyclerView by its status string resource, reload a tab by
 * calling its fragment's onResume, and press a row to get the popup Robolectric recorded. Results
 * are read back from server.dados, so the tests can check exact items and codes.
 */
package br.com.garrero.shoeloja_2.troca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.StandInTest;
import br.com.garrero.shoeloja_2.activity.MainActivity;
import br.com.garrero.shoeloja_2.activity.NovaTrocaActivity;
import br.com.garrero.shoeloja_2.activity.TrocaCupomActivity;
import standin.Dados;

public class TrocaTest extends StandInTest {

    /**
     * The status is a string resource id, such as R.string.status_troca_aberto, not the status
     * letter.
     */
    static RecyclerView listaTrocas(MainActivity main, int status) {
        return listaDaAba(main, status, R.id.rvTrocas);
    }

    /**
     * Waits for both the open and the authorised tab to have adapters, because the lists are
     * filled asynchronously and tests read either tab.
     */
    MainActivity abreTrocas(String cpf, String senha) {
        MainActivity main = abreMain(cpf, senha);
        abreMenu(main, R.id.nav_drawer_troca);
        esperaAte(() -> listaTrocas(main, R.string.status_troca_aberto).getAdapter() != null && listaTrocas(main, R.string.status_troca_autorizado).getAdapter() != null);
        return main;
    }

    /**
     * Reloads a tab by calling onResume on each child fragment of the container whose "status"
     * argument matches; fragments without arguments are skipped. The tabs must be child fragments
     * of the fragment in R.id.container.
     */
    static void recarrega(MainActivity main, int status) {
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("status") == status) {
                f.onResume();
            }
        }
    }

    /** Long-presses an exchange and returns its popup. */
    static PopupMenu pressiona(MainActivity main, int status, String codigo) {
        RecyclerView rv = listaTrocas(main, status);
        // The text linhas returns is dropped here. Only rows present as children of rv are
        // searched, so an exchange without a child view is reported as missing.
        linhas(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // A row matches if any of its texts contains the code, so the first row holding a
            // longer code that contains it would also match.
            if (textos(rv.getChildAt(i)).contains(codigo)) {
                rv.getChildAt(i).performLongClick();
                // The popup is shown through posted work, so the looper is idled before the latest
                // popup is taken.
                shadowOf(Looper.getMainLooper()).idle();
                return ShadowPopupMenu.getLatestPopupMenu();
            }
        }
        throw new AssertionError("no exchange " + codigo);
    }

    static void escolhe(PopupMenu popup, int item) {
        // Calls the popup's listener directly instead of tapping a shown menu, then idles so the
        // dialog or request it starts gets going.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsEveryExchangeToManagersAndOnlyTheirOwnToSellers() {
        MainActivity main = abreTrocas("52998224725", "850125");
        assertTrue(linhas(listaTrocas(main, R.string.status_troca_aberto)).contains("T00301"));
        assertTrue(linhas(listaTrocas(main, R.string.status_troca_autorizado)).contains("T00302"));
        assertFalse(linhas(listaTrocas(main, R.string.status_troca_aberto)).contains("T00302"));

        // This CPF is a seller, who sees T00302 but not T00301, while the manager above sees both.
        main = abreTrocas("12345678909", "921509");
        assertTrue(linhas(listaTrocas(main, R.string.status_troca_autorizado)).contains("T00302"));
        assertFalse(linhas(listaTrocas(main, R.string.status_troca_aberto)).contains("T00301"));
    }

    private NovaTrocaActivity novaTroca(MainActivity main) {
        main.findViewById(R.id.fabTrocas).performClick();
        // The intent is only peeked while waiting, then taken, so the wait doesn't consume it
        // before the activity is built from it.
        esperaAte(() -> shadowOf(main).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(NovaTrocaActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void digitaProduto(Activity activity, String codigo) {
        // Opens the typing dialog, found by the tag codigo_produto, enters the code and submits
        // it. The looper is idled after each step so the dialog is attached and the lookup's
        // result is posted.
        activity.findViewById(R.id.fabMaisProdutoDigitar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("codigo_produto");
        ((TextView) dialog.requireView().findViewById(R.id.etCodigoProduto)).setText(codigo);
        dialog.requireView().findViewById(R.id.btConsultarProduto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newExchangeWithTypedScannedAndCouponProductsIsSentAndListed() {
        MainActivity main = abreTrocas("52998224725", "850125");
        NovaTrocaActivity nova = novaTroca(main);
        assertEquals("Sem produtos", texto(nova, R.id.tvSemProduto));

        shadowOf(nova).clickMenuItem(R.id.confirma);
        // Confirming with no client name is refused before anything is sent.
        assertEquals("Favor preencher o nome do cliente", ShadowToast.getTextOfLatestToast());
        ((EditText) nova.findViewById(R.id.etNomeCliente)).setText("CLAUDIA LIMA");
        EditText cpf = nova.findViewById(R.id.etCpfCliente);
        cpf.setText("11144477735");
        // Once the CPF is typed the field ends up disabled, and the test waits for that before
        // adding products.
        esperaAte(() -> !cpf.isEnabled());

        digitaProduto(nova, "1000010010141");
        nova.findViewById(R.id.fabMaisProdutoScanner).performClick();
        // The scanner is started for a result. Feeding back SCAN_RESULT 2000020020335 with format
        // CODE_128 adds the second product.
        ShadowActivity.IntentForResult scan = shadowOf(nova).getNextStartedActivityForResult();
        shadowOf(nova).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "2000020020335").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        shadowOf(Looper.getMainLooper()).idle();

        // From a coupon: its items come back ticked.
        nova.findViewById(R.id.tvInformeCupom).performClick();
        // The coupon screen is built by hand from its start-for-result intent, and its result is
        // later passed back against the same intent.
        ShadowActivity.IntentForResult pedido = shadowOf(nova).getNextStartedActivityForResult();
        TrocaCupomActivity cupom = Robolectric.buildActivity(TrocaCupomActivity.class, pedido.intent).setup().get();
        // The sale date is asked for only once a coupon or budget number is typed.
        assertFalse(cupom.findViewById(R.id.etDataVenda).isEnabled());
        ((EditText) cupom.findViewById(R.id.etCupomFiscal)).setText("012345");
        assertTrue(cupom.findViewById(R.id.etDataVenda).isEnabled());
        // Backspace takes the mask's slash away with the digit before it.
        EditText data = cupom.findViewById(R.id.etDataVenda);
        data.setText("12/0");
        // Starting from 12/0, deleting the 0 leaves 12/; deleting the slash then also drops the 2,
        // leaving 1.
        data.getText().delete(3, 4);
        data.getText().delete(data.length() - 1, data.length());
        assertEquals("1", data.getText().toString());
        data.setText("");
        ((RadioButton) cupom.findViewById(R.id.radioVenda)).setChecked(true);
        cupom.findViewById(R.id.btnPesquisar).performClick();
        RecyclerView produtos = cupom.findViewById(R.id.recyclerViewCupom);
        esperaAte(() -> produtos.getAdapter() != null && produtos.getAdapter().getItemCount() == 2);
        // Measuring and laying out by hand creates the rows as child views so row 1 can be
        // clicked; a height of 2000 leaves room for both items.
        produtos.measure(0, 0);
        produtos.layout(0, 0, 720, 2000);
        // Row 1 is the coupon item 3000030030528, which becomes the exchange's third product.
        produtos.getChildAt(1).performClick();
        cupom.findViewById(R.id.btnConfirmar).performClick();
        assertTrue(cupom.isFinishing());
        // The coupon activity's result code and intent are handed to NovaTrocaActivity by hand,
        // since the two activities were built separately.
        shadowOf(nova).receiveResult(pedido.intent, shadowOf(cupom).getResultCode(), shadowOf(cupom).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Three products: the typed one, the scanned one and the ticked coupon item.
        assertEquals("3", ((TextView) nova.findViewById(R.id.tvQuantidadeProduto)).getText().toString());

        shadowOf(nova).clickMenuItem(R.id.confirma);
        esperaAte(nova::isFinishing);
        assertEquals("Troca incluída", ShadowToast.getTextOfLatestToast());
        // The sent exchange is found by client name. Its third item being the coupon product shows
        // that items keep the order they were added in.
        Dados.Troca enviada = server.dados.trocas.stream().filter(t -> t.cliente.equals("CLAUDIA LIMA")).findFirst().get();
        assertEquals(3, enviada.itens.size());
        assertEquals("3000030030528", enviada.itens.get(2).codigo);

        // The open tab does not refresh on its own, so it is reloaded before the test waits for
        // the new code.
        recarrega(main, R.string.status_troca_aberto);
        esperaAte(() -> linhas(listaTrocas(main, R.string.status_troca_aberto)).contains(enviada.codigo));
    }

    @Test
    public void aFailedSendKeepsTheScreenAndARetryKeepsTheItemIds() throws Exception {
        MainActivity main = abreTrocas("52998224725", "850125");
        NovaTrocaActivity nova = novaTroca(main);
        ((EditText) nova.findViewById(R.id.etNomeCliente)).setText("DANIEL ROCHA");
        ((EditText) nova.findViewById(R.id.etCpfCliente)).setText("12345678909");
        digitaProduto(nova, "1000010010141");
        digitaProduto(nova, "2000020020335");

        // While paused, the first confirm fails and the screen must stay open with both products.
        server.pausa();
        try {
            shadowOf(nova).clickMenuItem(R.id.confirma);
            esperaAte(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Falha ao acessar o servidor"));
            assertFalse(nova.isFinishing());
        } finally {
            server.retoma();
        }
        // After resuming, a second confirm on the same screen must succeed and finish it.
        shadowOf(nova).clickMenuItem(R.id.confirma);
        esperaAte(nova::isFinishing);
        List<Dados.Item> itens = server.dados.trocas.stream().filter(t -> t.cliente.equals("DANIEL ROCHA")).findFirst().get().itens;
        assertEquals(2, itens.size());
        // Both items kept their own rows through the retry.
        assertFalse(itens.get(0).idApp.equals(itens.get(1).idApp));
    }

    @Test
    public void managerAuthorisesDeletesAndViewsExchanges() {
        MainActivity main = abreTrocas("52998224725", "850125");
        // In the open tab a manager may authorise T00301 but not delete it.
        PopupMenu aberta = pressiona(main, R.string.status_troca_aberto, "T00301");
        assertTrue(aberta.getMenu().findItem(R.id.menu_troca_autorizar) != null);
        assertTrue(aberta.getMenu().findItem(R.id.menu_troca_excluir) == null);
        escolhe(aberta, R.id.menu_troca_autorizar);
        // Authorising moves T00301 to the authorised tab, which is reloaded to show it.
        esperaAte(() -> "Troca T00301 autorizada".equals(ShadowToast.getTextOfLatestToast()));
        recarrega(main, R.string.status_troca_autorizado);
        esperaAte(() -> linhas(listaTrocas(main, R.string.status_troca_autorizado)).contains("T00301"));
        // T00301 has a budget (data.json): it can't be deleted.
        assertTrue(linhas(listaTrocas(main, R.string.status_troca_autorizado)).contains("Orçamento: 000502"));
        assertTrue(pressiona(main, R.string.status_troca_autorizado, "T00301").getMenu().findItem(R.id.menu_troca_excluir) == null);

        escolhe(pressiona(main, R.string.status_troca_autorizado, "T00302"), R.id.menu_troca_visualizar);
        // All text in the details dialog's view tree is gathered and passed as the assertion
        // message, so a failure shows what was there.
        String detalhe = textos(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(detalhe, detalhe.contains("BEATRIZ SOUZA"));
        assertTrue(detalhe, detalhe.contains("1 itens"));

        escolhe(pressiona(main, R.string.status_troca_autorizado, "T00302"), R.id.menu_troca_excluir);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperaAte(() -> !linhas(listaTrocas(main, R.string.status_troca_autorizado)).contains("T00302"));
        assertFalse(server.dados.trocas.stream().anyMatch(t -> t.codigo.equals("T00302")));
    }

    @Test
    public void sellerOnlyViews() {
        MainActivity main = abreTrocas("12345678909", "921509");
        PopupMenu popup = pressiona(main, R.string.status_troca_autorizado, "T00302");
        // For a seller the popup on their own authorised exchange holds the view action alone.
        assertEquals(1, popup.getMenu().size());
        assertEquals(R.id.menu_troca_visualizar, popup.getMenu().getItem(0).getItemId());
    }
}
