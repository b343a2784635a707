/*
 * Checks that the app starts without a sign-in through the server. The launcher shows the login
 * form, and the CPF field takes in no digits from the given entry. A MainActivity built from
 * preferences written directly opens a screen for every drawer item except sair. The class uses
 * StandInTest.Runner but does not extend StandInTest, so no startServer runs, and the drawer test
 * overrides the AsyncTask executor itself.
 */
package br.com.garrero.shoeloja_2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;

import br.com.garrero.shoeloja_2.StandInTest;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;

/** The app starts on the login form; a signed-in user's drawer opens every screen. */
@RunWith(StandInTest.Runner.class)
public class AppStartTest {

    @Test
    public void launcherShowsLoginFormAndRefusesBadCpf() {
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llLogin).getVisibility());
        EditText cpf = activity.findViewById(R.id.etCpf);
        cpf.setText("52998224724");
        shadowOf(Looper.getMainLooper()).idle();
        // Non-digits are stripped so that mask characters don't count; the field must hold no
        // digits at all.
        assertEquals("", cpf.getText().toString().replaceAll("\\D", ""));
    }

    @Test
    public void everyDrawerItemOpensItsScreen() {
        // Without StandInTest's setup, background tasks would otherwise stay queued.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PrefsUtils prefs = new PrefsUtils(RuntimeEnvironment.getApplication());
        // These are the preferences a sign-in would save, written directly, with a profile whose
        // first letter is G.
        prefs.setCodLoja("11");
        prefs.setCPF("52998224725");
        prefs.setSENHA("1234");
        prefs.setPerfilAcesso("Gerente");
        prefs.setCodVendedor("000123");
        prefs.setNomeVendedor("ANA");
        prefs.setLibToken("TOKEN");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The 17 items include sair, so this number changes whenever the drawer's menu does.
        assertEquals(17, nav.getMenu().size());
        for (int i = 0; i < nav.getMenu().size(); i++) {
            MenuItem item = nav.getMenu().getItem(i);
            // sair is skipped; every other item must either put a fragment in the container or
            // start an activity.
            if (item.getItemId() == R.id.nav_drawer_sair) continue;
            nav.getMenu().performIdentifierAction(item.getItemId(), 0);
            shadowOf(Looper.getMainLooper()).idle();
            boolean opened = activity.getSupportFragmentManager().findFragmentById(R.id.container) != null
                    || shadowOf(activity).getNextStartedActivity() != null;
            assertTrue(String.valueOf(item.getTitle()), opened);
        }
        assertNotNull(activity.findViewById(R.id.drawer_layout));
    }
}
