/*
 * Base class for UI tests that drive the app's real screens under Robolectric against
 * StandInServer. The custom Runner keeps the standin classes out of Robolectric's instrumentation,
 * and startServer prepares the server and makes AsyncTask work run inline before each test. The
 * helpers act as a user would: signing in through the splash form, opening drawer items, picking
 * dates in the period dialog and tapping popup items. They also read back what lists and text
 * views show. After each action they idle the main Looper so that posted callbacks, dialogs and
 * fragment transactions settle. esperaAte keeps idling until a condition holds, for replies that
 * arrive later.
 */
package br.com.garrero.shoeloja_2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import br.com.garrero.shoeloja_2.activity.MainActivity;
import br.com.garrero.shoeloja_2.activity.SplashScreenActivity;
import br.com.garrero.shoeloja_2.utils.PrefsUtils;
import standin.StandInServer;

/**
 * Runs the app against the stand-in server. Background work runs in order, as the host's serial
 * AsyncTask executor does, and replies reach the main thread as on the host.
 */
@RunWith(StandInTest.Runner.class)
public abstract class StandInTest {
    /** Loads the stand-in server outside Robolectric's sandboxes, so that every test class shares the one running. */
    public static class Runner extends RobolectricTestRunner {
        static {
            // Retrofit delivers its callbacks on the main thread when it sees the host's VM.
            System.setProperty("java.vm.name", "Dalvik");
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Robolectric gives each sandbox its own instrumenting class loader. Leaving the
            // standin package to the parent loader means every sandbox sees the same StandInServer
            // class and therefore its static state.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("standin.").build();
        }
    }

    /**
     * Set anew by startServer before every test; subclasses use it to pause and resume replies.
     */
    protected StandInServer server;
    /**
     * The Robolectric application, used for preferences and as the context of the helpers.
     */
    protected Context context;

    @Before
    public void startServer() throws Exception {
        // Every test obtains the server through StandInServer.start() and calls reinicia on it
        // before any screen is built.
        server = StandInServer.start();
        server.reinicia();
        context = RuntimeEnvironment.getApplication();
        // With Runnable::run, a task's background work runs at once on the thread that executes
        // it, so its result only waits for the main Looper to be idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs the main thread, its clock and animations included, until the condition holds (10 s at most). */
    protected static void esperaAte(BooleanSupplier condicao) {
        // The deadline uses the real clock, while each pass advances the main Looper's clock by
        // 100 ms, so a callback posted 3 s ahead fires after about 30 passes.
        long fim = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling comes before the check, so even a condition that already holds costs one
            // pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condicao.getAsBoolean()) return;
            // The failure message carries the latest toast, which is often where the app reports a
            // failed call.
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < fim);
            try {
                // The short real sleep lets threads other than the main one, such as network
                // replies, make progress between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static String texto(Activity activity, int id) {
        // The id must name a TextView, or a subclass of one, in the activity's current layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks a date, days from today, in a period dialog's field (ExtratoDataDialog). */
    protected static void escolheData(Dialog filtro, int campo, int dias) {
        // The click opens the date picker, and idling lets it show so that getLatestDialog returns
        // it.
        filtro.findViewById(campo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar dia = Calendar.getInstance();
        // Negative dias go back in time; Calendar.add rolls the month and year over as needed, so
        // -3 on the first of a month lands in the previous month.
        dia.add(Calendar.DAY_OF_MONTH, dias);
        picker.updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the picker's date callback to the field before the next step reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Filters the screen by a period, days from today, through its filter menu (ExtratoDataDialog). */
    protected static void filtraPeriodo(Activity tela, int de, int ate) {
        // The order matters: the filter dialog must be the latest dialog before both dates are
        // picked, and From is set before To.
        shadowOf(tela).clickMenuItem(R.id.action_filter);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog filtro = ShadowDialog.getLatestDialog();
        escolheData(filtro, R.id.etDataDe, de);
        escolheData(filtro, R.id.etDataAte, ate);
        // No idle follows the apply click, so callers wait with esperaAte for the reload's
        // effects.
        filtro.findViewById(R.id.bAplicar).performClick();
    }

    /** Opens a drawer item of the main screen, as a tap on it does. */
    protected static void abreMenu(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // performIdentifierAction runs the same listener as a tap, and idling commits the fragment
        // transaction it starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item with this title in the popup menu on screen. */
    protected static void clicaNoPopup(String titulo) {
        // Reads the popup's list of items from its content view; the list holds MenuItem objects
        // whose titles are compared as strings.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lista = encontra(popup.getContentView(), ListView.class);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (titulo.equals(String.valueOf(((MenuItem) lista.getAdapter().getItem(i)).getTitle()))) {
                // The click passes no row view, only the position and id, which is enough for the
                // list's item click listener.
                lista.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing title fails the test instead of silently clicking nothing.
        throw new AssertionError("no item " + titulo + " in the popup");
    }

    /** The titles of the popup menu on screen. */
    protected static List<String> itensDoPopup() {
        // Returns the titles in adapter order, which is the order the popup shows.
        ListView lista = encontra(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) titulos.add(String.valueOf(((MenuItem) lista.getAdapter().getItem(i)).getTitle()));
        return titulos;
    }

    protected static <T extends View> T encontra(View raiz, Class<T> tipo) {
        // Depth-first, pre-order search: the root itself counts, the first match wins, and the
        // result is null when nothing matches.
        if (tipo.isInstance(raiz)) return tipo.cast(raiz);
        if (raiz instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                T achado = encontra(((ViewGroup) raiz).getChildAt(i), tipo);
                if (achado != null) return achado;
            }
        }
        return null;
    }

    /** The list of the tab with this status (a string resource id) in the screen's tabs. */
    protected static RecyclerView listaDaAba(MainActivity main, int status, int lista) {
        // The tabs are child fragments of the fragment in the container, and each is found by the
        // int "status" in its arguments, which holds the string resource id.
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("status") == status) {
                // requireView throws if that tab's view has not been created yet.
                return f.requireView().findViewById(lista);
            }
        }
        throw new AssertionError("no tab " + status);
    }

    /** The texts of a list's rows, laid out in full, each row followed by "|". */
    protected static String linhas(RecyclerView rv) {
        if (rv.getAdapter() == null) return "";
        // Measuring with unspecified size and laying out at 720x4000 makes the RecyclerView create
        // rows, which it has none of before a layout. Only rows that fit into 4000 px appear,
        // while itens counts every item in the adapter.
        rv.measure(0, 0);
        rv.layout(0, 0, 720, 4000);
        StringBuilder todo = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) todo.append(textos(rv.getChildAt(i))).append("|");
        return todo.toString();
    }

    protected static int itens(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The texts shown in a view and its children, in order. */
    protected static String textos(View raiz) {
        StringBuilder todo = new StringBuilder();
        // Each text is followed by a newline, and children follow their parent, so the result
        // reads top to bottom as the tree is ordered.
        if (raiz instanceof TextView) todo.append(((TextView) raiz).getText()).append('\n');
        if (raiz instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) todo.append(textos(((ViewGroup) raiz).getChildAt(i)));
        }
        return todo.toString();
    }

    /** Signs in and opens the main screen, as the login does. */
    protected MainActivity abreMain(String cpf, String senha) {
        // entra must have started the next activity; otherwise the test fails and shows the latest
        // toast.
        Intent main = shadowOf(entra(cpf, senha)).getNextStartedActivity();
        assertTrue("no sign-in; last toast: " + ShadowToast.getTextOfLatestToast(), main != null);
        // MainActivity is built without that intent, so it starts without the intent's extras,
        // after the sign-in has run.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Chooses a store on the office profile's store list and confirms it. */
    protected static void escolheFilial(SplashScreenActivity splash, String sigla) {
        Spinner filiais = splash.findViewById(R.id.sFiliais);
        for (int i = 0; i < filiais.getCount(); i++) {
            // Every matching item is selected in turn, so with duplicate entries the last one
            // stays selected.
            if (sigla.equals(filiais.getItemAtPosition(i))) filiais.setSelection(i);
        }
        // The confirmation handler is called directly with a null view, so it must not depend on
        // its argument.
        splash.confirmFilialSelection(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through the login form, as a user does, and returns the finished splash screen. */
    protected SplashScreenActivity entra(String cpf, String senha) {
        // Clearing preferences first makes the splash screen show the login form regardless of
        // what earlier tests saved.
        new PrefsUtils(context).clearData(context);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ((TextView) splash.findViewById(R.id.etCpf)).setText(cpf);
        ((TextView) splash.findViewById(R.id.etSenha)).setText(senha);
        splash.findViewById(R.id.btnAcessar).performClick();
        // Only this one idle follows the click, so callers rely on the sign-in having settled by
        // then.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }
}
