/*
 * Checks that rebinding one view holder does not leak selection state between items. A ticked and
 * an unticked ProdutoCupom share a single row, bound first to position 0 and then to 1. Afterwards
 * each item must still hold its own selection flag.
 */
package br.com.garrero.shoeloja_2.troca;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import br.com.garrero.shoeloja_2.StandInTest;
import br.com.garrero.shoeloja_2.adapter.CupomProdutosAdapter;
import br.com.garrero.shoeloja_2.model.ProdutoCupom;

@RunWith(StandInTest.Runner.class)
public class CupomProdutosAdapterTest {

    @Test
    public void aRecycledRowDoesNotChangeTheItemItShowedBefore() {
        ProdutoCupom marcado = new ProdutoCupom("1000010010240", "TENIS", "11", "", 1, 299.9);
        marcado.setSelecionado(true);
        ProdutoCupom livre = new ProdutoCupom("3000030030528", "BOTA", "11", "", 1, 159.9);
        CupomProdutosAdapter adapter = new CupomProdutosAdapter(RuntimeEnvironment.getApplication(), List.of(marcado, livre));

        CupomProdutosAdapter.CupomProdutoViewHolder linha = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(linha, 0);
        // Binding the row to the unticked item must neither tick it nor untick the first item
        // through the listener left from the previous bind.
        adapter.onBindViewHolder(linha, 1);

        assertTrue(marcado.isSelecionado());
        assertFalse(livre.isSelecionado());
    }
}
