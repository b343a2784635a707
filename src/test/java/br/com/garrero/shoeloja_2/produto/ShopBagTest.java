/*
 * Checks the ShopBag screen of MainActivity for two logins. One can link any seller to a bag,
 * whether scanned or typed, and remove links. The other sees only its own seller and cannot remove
 * links. vinculados reads the linked bags from the recycler_vendedores list, and the removal is
 * checked against server.dados.vinculos, which the screen's requests change.
 */
package br.com.garrero.shoeloja_2.produto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.StandInTest;
import br.com.garrero.shoeloja_2.activity.MainActivity;
import br.com.garrero.shoeloja_2.model.VendedorShopBag;

public class ShopBagTest extends StandInTest {

    /**
     * Returns an empty string while the list has no adapter, so polling before the load just fails
     * the condition. Otherwise it lays the list out so that its rows exist before reading them.
     */
    private static String vinculados(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.recycler_vendedores);
        if (rv.getAdapter() == null) return "";
        rv.measure(0, 0);
        rv.layout(0, 0, 720, 3000);
        return textos(rv);
    }

    @Test
    public void managerLinksAScannedOrTypedBagAndRemovesLinks() {
        MainActivity main = abreMain("52998224725", "850125");
        abreMenu(main, R.id.nav_drawer_shopbag);
        Spinner vendedores = main.findViewById(R.id.spinner_vendedor);
        // The screen is ready once the existing link BAG0007 and all five sellers have loaded.
        esperaAte(() -> vinculados(main).contains("BAG0007") && vendedores.getCount() == 5);
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_remover_vinculos).getVisibility());

        main.findViewById(R.id.button_vincular).performClick();
        // Linking with an empty code field is refused with a toast before any request.
        assertEquals("Digite o código da ShopBag", ShadowToast.getTextOfLatestToast());

        // A scanned bag lands in the code field.
        main.findViewById(R.id.button_scanner).performClick();
        // The scanner is started for a result. Delivering a result with SCAN_RESULT the way a
        // scanner app would makes the activity put the scanned code into the code field.
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "BAG0099").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BAG0099", ((EditText) main.findViewById(R.id.text_codigo_shopbag)).getText().toString());
        // The seller is chosen by its code rather than its position, so the spinner's order does
        // not matter.
        for (int i = 0; i < vendedores.getCount(); i++) {
            if (((VendedorShopBag) vendedores.getItemAtPosition(i)).codigo.equals("000103")) vendedores.setSelection(i);
        }
        main.findViewById(R.id.button_vincular).performClick();
        // The toast names the bag and the seller, and the list reloads asynchronously to include
        // the new bag.
        esperaAte(() -> "ShopBag BAG0099 vinculada a CAROL DIAS".equals(ShadowToast.getTextOfLatestToast()));
        esperaAte(() -> vinculados(main).contains("BAG0099"));

        main.findViewById(R.id.text_remover_vinculos).performClick();
        Dialog remover = ShadowDialog.getLatestDialog();
        // Removing with no seller ticked is refused with a toast.
        remover.findViewById(R.id.button_remover).performClick();
        assertEquals("Selecione pelo menos um vendedor", ShadowToast.getTextOfLatestToast());
        RecyclerView lista = remover.findViewById(R.id.recycler_vendedores);
        lista.measure(0, 0);
        lista.layout(0, 0, 720, 3000);
        // The rows are matched by their text, and one seller's row is ticked by clicking it.
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (textos(lista.getChildAt(i)).contains("BRUNO LIMA")) lista.getChildAt(i).performClick();
        }
        remover.findViewById(R.id.button_remover).performClick();
        esperaAte(() -> ShadowToast.getTextOfLatestToast().startsWith("1 vendedor(es) removido(s) com sucesso!"));
        // After the removal the server keeps no link for seller 000102.
        assertTrue(server.dados.vinculos.stream().noneMatch(v -> v[1].equals("000102")));
    }

    @Test
    public void sellerSeesOnlyOwnBagsAndOnlyItselfToLink() {
        MainActivity main = abreMain("11144477735", "900735");
        abreMenu(main, R.id.nav_drawer_shopbag);
        Spinner vendedores = main.findViewById(R.id.spinner_vendedor);
        // The seller login gets a spinner with one entry, its own code, while still seeing bag
        // BAG0007.
        esperaAte(() -> vinculados(main).contains("BAG0007") && vendedores.getCount() == 1);
        assertEquals("000102", ((VendedorShopBag) vendedores.getItemAtPosition(0)).codigo);
        // The remove-links action is hidden for this login.
        assertEquals(View.GONE, main.findViewById(R.id.text_remover_vinculos).getVisibility());
    }
}
