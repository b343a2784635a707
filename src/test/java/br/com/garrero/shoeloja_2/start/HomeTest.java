package br.com.garrero.shoeloja_2.start;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.StandInTest;
import br.com.garrero.shoeloja_2.StartApp;
import br.com.garrero.shoeloja_2.activity.MainActivity;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends StandInTest {

    @Test
    public void managerSeesTheStoresStatementForToday() throws Exception {
        entra("52998224725", "850125");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Today's sales of store 11 (data.json): 1.829,10 of a 67.000,00 quota.
        esperaAte(() -> texto(main, R.id.tvValorVendido).contains("1.829,10"));
        esperaAte(() -> texto(main, R.id.tvPorcentagemVendido).startsWith("2"));
        assertEquals(true, texto(main, R.id.tvValorCota).contains("67.000,00"));
        assertEquals(true, texto(main, R.id.tvFalta).contains("65.170,90"));
        esperaAte(() -> texto(main, R.id.tvAtendimento).equals("6"));
        assertEquals("1", texto(main, R.id.tvQuantOrcAbertos));
        assertEquals("1", texto(main, R.id.tvQuantOrcFinalizados));
        assertEquals("1", texto(main, R.id.tvQuantOrcCancelados));
        esperaAte(() -> texto(main, R.id.tvOtAberto).equals("1") && texto(main, R.id.tvNotaPendente).equals("1")
                && texto(main, R.id.tvProdNeg).equals("1"));
        RecyclerView categorias = main.findViewById(R.id.recyclerViewCategorias);
        assertEquals(6, categorias.getAdapter().getItemCount());
        RecyclerView campanhas = main.findViewById(R.id.recyclerViewCampanhas);
        esperaAte(() -> campanhas.getAdapter() != null && campanhas.getAdapter().getItemCount() == 2);
        StartApp.screenshot(main, "home");
    }
}
