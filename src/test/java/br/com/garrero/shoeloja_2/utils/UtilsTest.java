/*
 * Unit tests of the static helpers in Utils, run with StandInTest.Runner and no activity. They
 * cover CPF check digits, profile and status letters derived from string resources, date formats,
 * seller name formatting, and store addresses built from BuildConfig. getfil also sets the static
 * Utils.URLWSSRVLOJ, the value LoginTest reads after a sign-in.
 */
package br.com.garrero.shoeloja_2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;

import br.com.garrero.shoeloja_2.StandInTest;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import br.com.garrero.shoeloja_2.BuildConfig;
import br.com.garrero.shoeloja_2.R;

@RunWith(StandInTest.Runner.class)
public class UtilsTest {

    @Test
    public void cpfCheckDigitsDecide() {
        assertTrue(Utils.validaCpf("52998224725"));
        assertFalse(Utils.validaCpf("52998224724"));  // wrong second digit
        assertFalse(Utils.validaCpf("52998224715"));  // wrong first digit
        assertFalse(Utils.validaCpf("11111111111"));  // all the same
        assertFalse(Utils.validaCpf("5299822472"));   // too short
    }

    @Test
    public void profileCodesAndDescriptionsAgree() {
        Context context = RuntimeEnvironment.getApplication();
        // Each profile's one-letter code must equal the first letter of its description; for
        // example, G matches Gerente.
        for (int perfil : new int[]{R.string.gerente, R.string.escritorio, R.string.setor}) {
            String codigo = Utils.getTpAcesso(perfil);
            assertEquals(codigo, Utils.descTipoAcesso(context, codigo).substring(0, 1));
        }
        assertEquals("G", Utils.getTpAcesso(R.string.gerente));
        assertEquals("E", Utils.getTpAcesso(R.string.escritorio));
        // V is not in the loop above, yet descTipoAcesso still maps it to Vendedor.
        assertEquals("Vendedor", Utils.descTipoAcesso(context, "V"));
    }

    @Test
    public void statusCodes() {
        // A stands for an open budget but an authorised exchange, so each status family needs its
        // own getter.
        assertEquals("A", Utils.getStatusOrcamento(R.string.status_orc_aberto));
        assertEquals("F", Utils.getStatusOrcamento(R.string.status_orc_finalizado));
        assertEquals("C", Utils.getStatusOrcamento(R.string.status_orc_cancelado));
        assertEquals("O", Utils.getStatusTroca(R.string.status_troca_aberto));
        assertEquals("A", Utils.getStatusTroca(R.string.status_troca_autorizado));
        assertEquals("S", Utils.getStatusIntegrado(R.string.status_integrado_sim));
        assertEquals("N", Utils.getStatusIntegrado(R.string.status_integrado_nao));
    }

    @Test
    public void formatsAndStoreAddresses() throws Exception {
        Calendar calendar = Calendar.getInstance();
        // set leaves the milliseconds as they were, and neither format below shows them.
        calendar.set(2026, Calendar.MARCH, 7, 9, 5, 0);
        // The result is year, month and day as digits with no separators: 7 March 2026 becomes
        // 20260307.
        assertEquals("20260307", Utils.convertCalendarToString(calendar));
        String sql = new SimpleDateFormat(Utils.formatoDataHoraSQL()).format(calendar.getTime());
        assertEquals("2026-03-07 09:05:00", sql);
        // Spaces at both ends and between words are collapsed, and each word is put in title case.
        assertEquals("Maria Da Silva", Utils.formatNomeVendedor("  MARIA   DA SILVA "));

        // With true, getfil returns the contingency REST base plus the store code and a slash.
        assertEquals(BuildConfig.REST_CONTIGENCIA + "11/", Utils.getfil("11", true));
        // With false the return value is not checked; the call sets Utils.URLWSSRVLOJ to the base
        // address plus /loja and the code.
        Utils.getfil("23", false);
        assertEquals(BuildConfig.WS_URL_LOJ + "/loja23", Utils.URLWSSRVLOJ);
    }
}
