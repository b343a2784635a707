/*
 * Drives sign-in through SplashScreenActivity under Robolectric and checks what a sign-in leaves
 * behind. That covers the values PrefsUtils reads back, the store address in Utils.URLWSSRVLOJ and
 * the activity started next. Each test first calls entra with a CPF and a password. It then
 * inspects the splash activity entra returns, the latest toast, or activities built afterwards
 * that read the same stored preferences. Failure cases check that no next activity was started and
 * that the login layout stays visible. Server outages are set in server.foraDoAr before entra
 * runs.
 */
package br.com.garrero.shoeloja_2.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import br.com.garrero.shoeloja_2.BuildConfig;
import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.StandInTest;
import br.com.garrero.shoeloja_2.activity.ConfiguracoesActivity;
import br.com.garrero.shoeloja_2.activity.MainActivity;
import br.com.garrero.shoeloja_2.activity.SplashScreenActivity;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import br.com.garrero.shoeloja_2.utils.Utils;

public class LoginTest extends StandInTest {

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so call this once per
     * splash. The latest toast goes into the failure message because a refused sign-in is reported
     * by toast, not by an exception.
     */
    private static void abriuMain(SplashScreenActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("MainActivity was not started; toast: " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rightPasswordStoresTheSignInAndOpensMain() {
        SplashScreenActivity splash = entra("52998224725", "850125");

        abriuMain(splash);
        PrefsUtils prefs = new PrefsUtils(context);
        assertEquals("Gerente", prefs.isPerfilAcesso());
        assertEquals("000101", prefs.isCodVendedor());
        assertEquals("ANA SOUZA", prefs.isNomeVendedor());
        assertEquals("11", prefs.isCodLoja());
        assertEquals("G2", prefs.isDescFil());
        // Only non-emptiness is checked; this test does not fix the token contents.
        assertFalse(prefs.isLibToken().isEmpty());
        assertFalse(prefs.isFcmToken().isEmpty());
        // Store 11 gives the plain base address. The office profile's store 13, in a later test,
        // gets a /loja13 suffix instead.
        assertEquals(BuildConfig.WS_URL_LOJ, Utils.URLWSSRVLOJ);
    }

    @Test
    public void wrongOrEmptyPasswordStaysOnTheForm() {
        // A wrong password leaves nothing stored, so the CPF preference read back is still empty.
        SplashScreenActivity splash = entra("52998224725", "000000");
        assertEquals("Senha incorreta.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.llLogin).getVisibility());
        assertTrue(new PrefsUtils(context).isCPF().isEmpty());

        // An empty password is refused on the form itself: the error sits on etSenha and no
        // activity starts.
        splash = entra("52998224725", "");
        assertEquals("Digite a senha", ((EditText) splash.findViewById(R.id.etSenha)).getError().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void officeProfileChoosesAStoreAndEveryServiceTalksToIt() {
        // This CPF has an office profile, which shows the store picker llFilial instead of opening
        // MainActivity straight away.
        SplashScreenActivity splash = entra("98765432100", "750100");
        assertEquals(View.VISIBLE, splash.findViewById(R.id.llFilial).getVisibility());

        // Picking PI stores code 13 and points Utils.URLWSSRVLOJ at that store's path on the base
        // address.
        escolheFilial(splash, "PI");

        abriuMain(splash);
        assertEquals("13", new PrefsUtils(context).isCodLoja());
        assertEquals(BuildConfig.WS_URL_LOJ + "/loja13", Utils.URLWSSRVLOJ);
        // MainActivity is built after the sign-in, so it reads the store chosen above.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Store 13's sales today (data.json), read from store 13's server.
        esperaAte(() -> texto(main, R.id.tvValorVendido).contains("899,70"));
    }

    @Test
    public void savedCredentialsSignInAtStartAndSairClearsThem() {
        // The first sign-in saves the credentials. The second splash below then signs in at start
        // with no form input.
        entra("52998224725", "850125");

        SplashScreenActivity again = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Idling the main looper lets the start-up sign-in finish its posted work before the next
        // activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        abriuMain(again);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Sair must both finish MainActivity and clear the stored credentials and profile.
        nav.getMenu().performIdentifierAction(R.id.nav_drawer_sair, 0);
        assertTrue(main.isFinishing());
        assertFalse(new PrefsUtils(context).hasCredentials());
        assertTrue(new PrefsUtils(context).isPerfilAcesso().isEmpty());
    }

    @Test
    public void settingsShowTheStoredSignIn() {
        // ConfiguracoesActivity shows the values this sign-in stored, so its summaries match those
        // checked in the first test.
        entra("52998224725", "850125");
        ConfiguracoesActivity settings = Robolectric.buildActivity(ConfiguracoesActivity.class).setup().get();
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.flConfiguracoes);

        assertEquals("ANA SOUZA", ((EditTextPreference) prefs.findPreference("PREF_NOME_VENDEDOR")).getSummary().toString());
        assertEquals("G2", ((EditTextPreference) prefs.findPreference("PREF_DESC_FIL")).getSummary().toString());
        assertEquals("Gerente", ((EditTextPreference) prefs.findPreference("PREF_PERFIL_ACESSO")).getSummary().toString());
    }

    @Test
    public void serverDownKeepsTheLoginForm() {
        // Both entries are marked down before the sign-in. The test expects no kept credentials
        // and some toast, whatever its text.
        server.foraDoAr.add("11");
        server.foraDoAr.add("escritorio");
        SplashScreenActivity splash = entra("52998224725", "850125");

        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.llLogin).getVisibility());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(new PrefsUtils(context).hasCredentials());
    }

    @Test
    public void blockedUserIsLoggedOut() {
        // The sign-in itself succeeds; the block is expected to show up on a later action, the
        // new-exchange button.
        entra("24681357928", "880528");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_drawer_troca, 0);
        // Idling lets the exchanges screen attach before fabTrocas is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.fabTrocas).performClick();
        // The logout happens asynchronously, so the test waits for MainActivity to finish before
        // checking the toast and the cleared credentials.
        esperaAte(main::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("bloqueado"));
        assertFalse(new PrefsUtils(context).hasCredentials());
    }
}
