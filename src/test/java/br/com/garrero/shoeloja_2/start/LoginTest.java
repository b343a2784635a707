package br.com.garrero.shoeloja_2.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.StandInTest;
import br.com.garrero.shoeloja_2.activity.MainActivity;
import br.com.garrero.shoeloja_2.activity.SplashScreenActivity;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;

public class LoginTest extends StandInTest {

    @Test
    public void rightPasswordStoresTheSignInAndOpensMain() {
        SplashScreenActivity splash = entra("52998224725", "850125");

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        PrefsUtils prefs = new PrefsUtils(context);
        assertEquals("Gerente", prefs.isPerfilAcesso());
        assertEquals("000101", prefs.isCodVendedor());
        assertEquals("ANA SOUZA", prefs.isNomeVendedor());
        assertEquals("11", prefs.isCodLoja());
        assertFalse(prefs.isLibToken().isEmpty());
        assertFalse(prefs.isFcmToken().isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageOnTheForm() {
        SplashScreenActivity splash = entra("52998224725", "000000");

        assertEquals("Senha incorreta.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.llLogin).getVisibility());
        assertTrue(new PrefsUtils(context).isCPF().isEmpty());
    }
}
