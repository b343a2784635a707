/*
 * Tests the withdrawal screen opened from MainActivity's drawer. It covers the form's checks on
 * sex and reason, the confirmation dialog and what the test server receives. It also covers the
 * case where the reasons list can't be loaded. abreMain and abreMenu sign in and open the screen,
 * and server.pausa and server.retoma bracket the failing case.
 */
package br.com.garrero.shoeloja_2.troca;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.StandInTest;
import br.com.garrero.shoeloja_2.activity.MainActivity;

public class DesistenciaTest extends StandInTest {

    @Test
    public void withdrawalIsCheckedAndSentWithTheSexChosen() {
        MainActivity main = abreMain("11144477735", "900735");
        abreMenu(main, R.id.nav_drawer_desistencia);
        Spinner motivo = main.findViewById(R.id.sMotivo);
        // The spinner is filled by a request, so the test waits until it holds its four entries.
        esperaAte(() -> motivo.getAdapter() != null && motivo.getCount() == 4);

        main.findViewById(R.id.bEnvia).performClick();
        // Sex is checked before reason, so each click reports only the first missing field.
        assertEquals("Favor selecionar o sexo do cliente!", ShadowToast.getTextOfLatestToast());
        RadioGroup sexo = main.findViewById(R.id.rgSexo);
        ((RadioButton) sexo.getChildAt(0)).setChecked(true);
        main.findViewById(R.id.bEnvia).performClick();
        assertEquals("Favor selecionar o motivo da desistência!!", ShadowToast.getTextOfLatestToast());

        // Position 2 is sent as reason code 02, as the assertions below show.
        motivo.setSelection(2);
        ((TextInputLayout) main.findViewById(R.id.tilObservacao)).getEditText().setText("Queria o 38");
        main.findViewById(R.id.bEnvia).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        esperaAte(() -> "Desistência registrada".equals(ShadowToast.getTextOfLatestToast()));
        // The first record received holds, in order, the seller code, the reason code, the sex
        // code and the note. The first radio button of rgSexo is sent as F.
        String[] enviada = server.dados.desistencias.get(0);
        assertEquals("000102", enviada[0]);
        assertEquals("02", enviada[1]);
        assertEquals("F", enviada[2]);
        assertEquals("Queria o 38", enviada[3]);
        // After a successful send the sex choice is cleared.
        assertEquals(-1, sexo.getCheckedRadioButtonId());
    }

    @Test
    public void sendingWhenTheReasonsFailedToLoadAsksForOne() throws Exception {
        MainActivity main = abreMain("11144477735", "900735");
        // While the server is paused the reasons request fails, so the spinner has nothing to pick
        // and sending must still ask for a reason.
        server.pausa();
        try {
            abreMenu(main, R.id.nav_drawer_desistencia);
            esperaAte(() -> "Falha ao acessar o servidor!".equals(ShadowToast.getTextOfLatestToast()));
            main.findViewById(R.id.bEnvia).performClick();
            assertEquals("Favor selecionar o motivo da desistência!!", ShadowToast.getTextOfLatestToast());
        } finally {
            // Resumed in finally so that a failed assertion does not leave the server paused.
            server.retoma();
        }
    }
}
