package br.com.garrero.shoeloja_2.orcamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.StandInTest;
import br.com.garrero.shoeloja_2.activity.MainActivity;
import br.com.garrero.shoeloja_2.activity.NovoOrcamentoActivity;
import standin.Dados;

public class OrcamentoTest extends StandInTest {

    /** The list of one tab (status) of the budget screen. */
    static RecyclerView lista(MainActivity main, int status) {
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("status") == status) {
                return f.requireView().findViewById(R.id.rvOrcamentos);
            }
        }
        throw new AssertionError("no tab " + status);
    }

    static String linhas(RecyclerView rv) {
        rv.measure(0, 0);
        rv.layout(0, 0, 720, 4000);
        StringBuilder todo = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) todo.append(textos(rv.getChildAt(i))).append("|");
        return todo.toString();
    }

    MainActivity abreOrcamentos(String cpf, String senha) {
        entra(cpf, senha);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        abreMenu(main, R.id.nav_drawer_orcamentos);
        esperaAte(() -> lista(main, R.string.status_orc_aberto).getAdapter() != null);
        return main;
    }

    @Test
    public void managerListsTodaysBudgetsByStatusAndMayCreateOne() {
        MainActivity main = abreOrcamentos("52998224725", "850125");

        assertTrue(linhas(lista(main, R.string.status_orc_aberto)).contains("000501"));
        assertTrue(linhas(lista(main, R.string.status_orc_finalizado)).contains("000502"));
        assertTrue(linhas(lista(main, R.string.status_orc_cancelado)).contains("000503"));
        esperaAte(() -> main.findViewById(R.id.fabOrcamentos).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sellerSeesOnlyOwnBudgetsAndNoNewButton() {
        MainActivity main = abreOrcamentos("12345678909", "921509");

        assertTrue(linhas(lista(main, R.string.status_orc_cancelado)).contains("000503"));
        assertEquals("", linhas(lista(main, R.string.status_orc_aberto)));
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
        assertEquals("Sem produtos", ShadowToast.getTextOfLatestToast());

        campo(novo, R.id.tilNomeCliente, "ROBERTA NUNES");
        campo(novo, R.id.tilCpfCliente, "11144477735");
        campo(novo, R.id.tilEmailCliente, "roberta@exemplo.com");
        digitaProduto(novo, "1000010010140");
        digitaProduto(novo, "1000010010140");
        leProduto(novo, "2000020020335");
        assertEquals("3", ((TextView) novo.findViewById(R.id.tvQuantidadeProduto)).getText().toString());
        assertEquals("729,70", ((TextView) novo.findViewById(R.id.tvValorTotal)).getText().toString());

        shadowOf(novo).clickMenuItem(R.id.confirma);
        esperaAte(novo::isFinishing);
        assertEquals("Orçamento incluído!", ShadowToast.getTextOfLatestToast());

        SwipeRefreshLayout sr = (SwipeRefreshLayout) lista(main, R.string.status_orc_aberto).getParent();
        puxaParaAtualizar(sr);
        esperaAte(() -> linhas(lista(main, R.string.status_orc_aberto)).contains("ROBERTA NUNES"));
        Dados.Orcamento enviado = server.dados.orcamentos.stream().filter(o -> o.cliente.equals("ROBERTA NUNES")).findFirst().get();
        assertEquals(2, enviado.itens.get(0).quantidade);
        assertEquals("2000020020335", enviado.itens.get(1).codigo);
    }

    static void campo(Activity activity, int til, String texto) {
        ((TextInputLayout) activity.findViewById(til)).getEditText().setText(texto);
    }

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
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        Intent resultado = new Intent().putExtra("SCAN_RESULT", codigo).putExtra("SCAN_RESULT_FORMAT", "CODE_128");
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, resultado);
        shadowOf(Looper.getMainLooper()).idle();
    }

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
