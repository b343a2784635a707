/*
 * Checks the card-limit screen opened from the drawer. It starts empty with a hint, refuses a
 * number of the wrong length, and for a valid CPF fills in the holder, card number, limits,
 * status, statement date and four plans. consulta finds the input dialog by its tag
 * "numero_cartao" in the child fragment manager of the fragment in R.id.container, types the
 * number and presses search. It then idles the main looper so the work the click posted gets to
 * run.
 */
package br.com.garrero.shoeloja_2.orcamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.StandInTest;
import br.com.garrero.shoeloja_2.activity.MainActivity;

public class LimiteCartaoTest extends StandInTest {

    private static void consulta(MainActivity main, String numero) {
        // The dialog belongs to the screen fragment's child manager, not the activity's, so it is
        // looked up through the current container fragment.
        Fragment tela = main.getSupportFragmentManager().findFragmentById(R.id.container);
        DialogFragment dialog = (DialogFragment) tela.getChildFragmentManager().findFragmentByTag("numero_cartao");
        ((EditText) dialog.requireView().findViewById(R.id.etNumeroCartao)).setText(numero);
        dialog.requireView().findViewById(R.id.btConsultarCartao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cpfGivesHolderLimitsAndPlansAndAWrongLengthIsRefused() {
        MainActivity main = abreMain("52998224725", "850125");
        abreMenu(main, R.id.nav_drawer_limite_cartao);
        assertEquals("Consulte um cartão pelo CPF ou número", texto(main, R.id.tvSemCartao));

        // Ten digits, one short of the eleven in 11144477735 below, must be refused with a toast.
        consulta(main, "1114447773");
        assertEquals("Número do cartão ou CPF inválido!", ShadowToast.getTextOfLatestToast());

        consulta(main, "11144477735");
        // The answer arrives asynchronously, so the test waits for the holder's name before
        // reading the other fields.
        esperaAte(() -> "MARIA PEREIRA".equals(texto(main, R.id.tvTitular)));
        assertEquals("6064123412341234", texto(main, R.id.tvNumCartao));
        // Amounts use Brazilian formatting, with "." grouping thousands and "," before the cents,
        // which gives "1.500,00".
        assertTrue(texto(main, R.id.tvLimCompra).contains("1.500,00"));
        assertTrue(texto(main, R.id.tvLimSaque).contains("300,00"));
        assertEquals("ATIVO", texto(main, R.id.tvSituacao));
        assertEquals("10/01/2027", texto(main, R.id.tvVencExtrato));
        // The details panel is checked as visible only after a successful query has filled it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.nscInfoCartao).getVisibility());
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.rvCartaoPlanos)).getAdapter().getItemCount());
    }
}
