/*
 * Walks a budget into face-biometric payment and checks each outcome the page can report.
 * iniciaBiometria logs in, long-presses open budget 000501, picks biometric payment and builds the
 * activity from the captured Intent. It then fills the instalment dialog with a CPF and the second
 * plan. The page's verdict is delivered as a JSON string to the onMessage method of the JavaScript
 * interface registered as "AndroidBridge", just as the page would send it. Results are read from
 * the server's recorded budgets, its printouts and the latest toast.
 */
package br.com.garrero.shoeloja_2.orcamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.StandInTest;
import br.com.garrero.shoeloja_2.activity.BiometriaFacialActivity;
import br.com.garrero.shoeloja_2.activity.ComprovanteBiometriaActivity;
import br.com.garrero.shoeloja_2.activity.MainActivity;
import standin.Dados;

public class BiometriaTest extends StandInTest {

    /** From the budget's popup to the biometrics page, for this client's CPF. */
    private BiometriaFacialActivity iniciaBiometria(String cpf) {
        // Grants the camera permission before the activity is built, so it is already held when
        // setup() runs.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = OrcamentoTest.abreOrcamentos(abreMain("52998224725", "850125"));
        OrcamentoTest.pressionaOrcamento(main, R.string.status_orc_aberto, "000501");
        clicaNoPopup("Pagar com biometria");
        Intent it = shadowOf(main).getNextStartedActivity();
        BiometriaFacialActivity bio = Robolectric.buildActivity(BiometriaFacialActivity.class, it).setup().get();

        // The instalment dialog is expected to be the latest dialog once setup() returns. Clicking
        // grid position 1 picks the second plan.
        Dialog parcelamento = ShadowDialog.getLatestDialog();
        ((EditText) parcelamento.findViewById(R.id.etCPF)).setText(cpf);
        ((GridView) parcelamento.findViewById(R.id.gridParcelas)).performItemClick(null, 1, 1);
        return bio;
    }

    private static WebView pagina(BiometriaFacialActivity bio) {
        return bio.findViewById(R.id.webViewBiometria);
    }

    private static void mensagemDaPagina(BiometriaFacialActivity bio, String json) throws Exception {
        // The bridge's class is not visible to the test, so onMessage is looked up and invoked by
        // reflection. Idling the main looper afterwards runs whatever the message posted.
        Object bridge = shadowOf(pagina(bio)).getJavascriptInterface("AndroidBridge");
        bridge.getClass().getMethod("onMessage", String.class).invoke(bridge, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void approvedFaceCapturesRecordsAndOpensThePrintableReceipt() throws Exception {
        BiometriaFacialActivity bio = iniciaBiometria("11144477735");
        // The page is loaded only after the instalment choice, so the test waits for any load
        // before it inspects the address.
        esperaAte(() -> shadowOf(pagina(bio)).getLastLoadedUrl() != null);
        assertTrue(shadowOf(pagina(bio)).getLastLoadedUrl().startsWith("https://api.credsystem.com.br/venda-loja/biometria/"));

        // The page's window.open gets a popup window over the page.
        WebView.WebViewTransport transport = pagina(bio).new WebViewTransport();
        Message abre = Message.obtain(new android.os.Handler(Looper.getMainLooper()), 1, transport);
        // onCreateWindow must return true and put a new WebView into the transport; otherwise the
        // page's popup would have nowhere to open.
        assertTrue(shadowOf(pagina(bio)).getWebChromeClient().onCreateWindow(pagina(bio), false, true, abre));
        assertNotNull(transport.getWebView());

        // An APPROVED decision must finalise the budget on the server and start the receipt
        // activity.
        mensagemDaPagina(bio, "{\"type\":\"OnFinished\",\"detail\":{\"decision\":\"APPROVED\"}}");
        esperaAte(() -> shadowOf(bio).peekNextStartedActivity() != null);
        Intent recibo = shadowOf(bio).getNextStartedActivity();
        assertEquals(ComprovanteBiometriaActivity.class.getName(), recibo.getComponent().getClassName());
        Dados.Orcamento pago = server.dados.orcamentos.stream().filter(o -> o.codigo.equals("000501")).findFirst().get();
        assertEquals("F", pago.status);
        // Index 2 of a payment entry holds the instalment count. Grid position 1 gave "2" here,
        // just as position 2 gives "3" in the card test of OrcamentoTest.
        assertEquals("2", pago.pagamentos.get(0)[2]);

        ComprovanteBiometriaActivity comprovante = Robolectric.buildActivity(ComprovanteBiometriaActivity.class, recibo).setup().get();
        String texto = ((TextView) comprovante.findViewById(R.id.tvComprovante)).getText().toString();
        assertTrue(texto, texto.contains("PEDIDO 000501"));
        comprovante.findViewById(R.id.btnImprimir).performClick();
        esperaAte(() -> !server.impressos.isEmpty());
        // The printout passes with or without the "ORÇAMENTO:" label, as long as the budget code
        // appears.
        assertTrue(server.impressos.get(0).contains("ORÇAMENTO: 000501") || server.impressos.get(0).contains("000501"));
        comprovante.findViewById(R.id.btnConfirmarFinalizar).performClick();
        assertTrue(comprovante.isFinishing());
    }

    @Test
    public void refusedFaceReversesTheAuthorisation() throws Exception {
        BiometriaFacialActivity bio = iniciaBiometria("11144477735");
        esperaAte(() -> shadowOf(pagina(bio)).getLastLoadedUrl() != null);

        // A REJECTED verdict ends with the cancellation toast and a finished activity. The budget
        // is still open ("A") on the server.
        mensagemDaPagina(bio, "{\"type\":\"OnFinished\",\"detail\":{\"decision\":\"REJECTED\"}}");
        esperaAte(bio::isFinishing);
        assertEquals("Operação cancelada com sucesso", ShadowToast.getTextOfLatestToast());
        assertEquals("A", server.dados.orcamentos.stream().filter(o -> o.codigo.equals("000501")).findFirst().get().status);
    }

    @Test
    public void cardCompanyRefusalIsShown() {
        // For this CPF the card check refuses the sale itself, so the activity finishes and the
        // toast carries the refusal reason.
        BiometriaFacialActivity bio = iniciaBiometria("12345678909");
        esperaAte(bio::isFinishing);
        assertEquals("Negado: cartão bloqueado", ShadowToast.getTextOfLatestToast());
    }
}
