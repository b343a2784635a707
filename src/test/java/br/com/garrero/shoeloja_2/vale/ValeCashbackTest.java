/*
 * Tests two lookups from MainActivity's drawer against the test server. The gift card search fills
 * the card's fields or shows the server's not-found message. The cashback search by phone fills
 * the bonus card or hides it. After each answer, progressoAberto checks that the latest dialog is
 * no longer showing.
 */
package br.com.garrero.shoeloja_2.vale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.StandInTest;
import br.com.garrero.shoeloja_2.activity.MainActivity;

public class ValeCashbackTest extends StandInTest {

    /**
     * Looks only at the last dialog Robolectric recorded, so another dialog opened after the
     * progress dialog would be checked instead; with no dialog at all it gives false.
     */
    private static boolean progressoAberto() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void giftCardShowsItsDataOrTheServersErrorAndClosesTheProgress() {
        MainActivity main = abreMain("52998224725", "850125");
        abreMenu(main, R.id.nav_drawer_vale_presente);
        SearchView numero = main.findViewById(R.id.textNumeroVale);

        // Submitting the query starts the lookup, so the test waits for the code to appear before
        // reading the other fields.
        numero.setQuery("VP00000000017", true);
        esperaAte(() -> texto(main, R.id.text_codigo).contains("VP00000000017"));
        assertTrue(texto(main, R.id.text_valor).contains("150,00"));
        assertEquals("Status: Vendido", texto(main, R.id.text_status));
        // Only the date's shape, two digits, two digits and four digits, is checked, not its
        // value.
        assertTrue(texto(main, R.id.text_data_vencimento).matches("Data de Vencimento: \\d\\d/\\d\\d/\\d{4}"));
        assertFalse(progressoAberto());

        // An unknown number gets the server's message as a toast, and the progress dialog must
        // close on this path too.
        numero.setQuery("VP99999999999", true);
        esperaAte(() -> "Vale presente VP99999999999 não encontrado".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progressoAberto());
    }

    @Test
    public void cashbackFromItsDrawerItemShowsTheBonusOrHidesTheCard() {
        MainActivity main = abreMain("52998224725", "850125");
        abreMenu(main, R.id.nav_drawer_cashbiz_bonus);
        EditText celular = main.findViewById(R.id.text_numero_celular);

        main.findViewById(R.id.button_pesquisa).performClick();
        // An empty number is refused before any search is made.
        assertEquals("Favor informar o número do celular!", ShadowToast.getTextOfLatestToast());

        celular.setText("11987654321");
        main.findViewById(R.id.button_pesquisa).performClick();
        esperaAte(() -> texto(main, R.id.text_nome_cliente).contains("MARIA PEREIRA"));
        assertTrue(texto(main, R.id.text_bonus).contains("60,00"));
        assertTrue(texto(main, R.id.text_valor_minimo).contains("120,00"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.card_info_bonus).getVisibility());

        // A ten-digit landline is shown too.
        celular.setText("1134567890");
        main.findViewById(R.id.button_pesquisa).performClick();
        esperaAte(() -> texto(main, R.id.text_nome_cliente).contains("JOSE LIMA"));
        // Ten digits, 1134567890, come out as (11) 34567-890: the two area digits in brackets,
        // then five digits, a dash and the remaining three.
        assertTrue(texto(main, R.id.text_telefone).contains("(11) 34567-890"));

        // A number with no cashback hides the card the previous search showed and reports it in a
        // toast.
        celular.setText("11900000000");
        main.findViewById(R.id.button_pesquisa).performClick();
        esperaAte(() -> main.findViewById(R.id.card_info_bonus).getVisibility() == View.GONE);
        assertEquals("Celular 11900000000 sem cashback", ShadowToast.getTextOfLatestToast());
    }
}
