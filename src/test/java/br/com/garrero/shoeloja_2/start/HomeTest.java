/*
 * Checks MainActivity's home figures for a manager and a seller, the period filter, the switch to
 * the contingency service when a store server is reported down, the about dialog, and the
 * notification that MessagingService posts. Figures arrive asynchronously, so each group is polled
 * with esperaAte before its related values are asserted directly. server.foraDoAr marks stores
 * whose server the test treats as down before logging in.
 */
package br.com.garrero.shoeloja_2.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import br.com.garrero.shoeloja_2.BuildConfig;
import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.StandInTest;
import br.com.garrero.shoeloja_2.StartApp;
import br.com.garrero.shoeloja_2.activity.MainActivity;
import br.com.garrero.shoeloja_2.activity.SplashScreenActivity;
import br.com.garrero.shoeloja_2.utils.MessagingService;
import br.com.garrero.shoeloja_2.utils.Utils;

/**
 * Native graphics mode makes Robolectric draw views for real, which the screenshot in the first
 * test needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends StandInTest {

    @Test
    public void managerSeesTheStoresStatementForToday() throws Exception {
        MainActivity main = abreMain("52998224725", "850125");

        // Today's sales of store 11 (data.json): 1.829,10 of a 67.000,00 quota.
        esperaAte(() -> texto(main, R.id.tvValorVendido).contains("1.829,10"));
        // Dividing 1.829,10 by 67.000,00 gives 2.73%, and "2%" is shown, so the percentage is cut
        // to a whole number rather than rounded up.
        esperaAte(() -> texto(main, R.id.tvPorcentagemVendido).equals("2%"));
        assertTrue(texto(main, R.id.tvValorCota).contains("67.000,00"));
        // The amount still to sell is the quota minus the sales: 67.000,00 - 1.829,10 = 65.170,90.
        assertTrue(texto(main, R.id.tvFalta).contains("65.170,90"));
        esperaAte(() -> texto(main, R.id.tvAtendimento).equals("6"));
        // The budget counts are read without waiting, once the attendance count has shown.
        assertEquals("1", texto(main, R.id.tvQuantOrcAbertos));
        assertEquals("1", texto(main, R.id.tvQuantOrcFinalizados));
        assertEquals("1", texto(main, R.id.tvQuantOrcCancelados));
        esperaAte(() -> texto(main, R.id.tvOtAberto).equals("1") && texto(main, R.id.tvNotaPendente).equals("1")
                && texto(main, R.id.tvProdNeg).equals("1"));
        RecyclerView categorias = main.findViewById(R.id.recyclerViewCategorias);
        assertEquals(6, categorias.getAdapter().getItemCount());
        RecyclerView campanhas = main.findViewById(R.id.recyclerViewCampanhas);
        esperaAte(() -> campanhas.getAdapter() != null && campanhas.getAdapter().getItemCount() == 2);
        // Saves a picture of the rendered home screen under the name "home".
        StartApp.screenshot(main, "home");
    }

    @Test
    public void sellerSeesOwnFiguresAndTheDateFilterReloadsThem() {
        MainActivity main = abreMain("11144477735", "900735");
        // The seller sees 3 attendances against the manager's 6, so only their own figures are
        // counted.
        esperaAte(() -> texto(main, R.id.tvAtendimento).equals("3"));
        assertEquals("1", texto(main, R.id.tvQuantOrcAbertos));
        assertEquals("0", texto(main, R.id.tvQuantOrcCancelados));

        // From three days ago to yesterday: one sale of 1.299,50 (data.json).
        filtraPeriodo(main, -3, -1);

        // Sales and attendances reload for the chosen period, and the test polls until both show
        // the new values.
        esperaAte(() -> texto(main, R.id.tvValorVendido).contains("1.299,50") && texto(main, R.id.tvAtendimento).equals("1"));
        assertEquals("0", texto(main, R.id.tvQuantOrcAbertos));
    }

    @Test
    public void storeServerDownSwitchesToTheContingencyService() {
        // Store 11 is marked down before login, so the start-up switch to contingency happens
        // during abreMain.
        server.foraDoAr.add("11");
        MainActivity main = abreMain("52998224725", "850125");

        // The service URL becomes REST_CONTIGENCIA followed by the store code and a slash, and the
        // greeting shows "Contingência".
        assertEquals(BuildConfig.REST_CONTIGENCIA + "11/", Utils.URLWSSRVLOJ);
        assertEquals("Contingência", texto(main, R.id.tvOla));
        esperaAte(() -> texto(main, R.id.tvValorVendido).contains("1.829,10"));
        esperaAte(() -> "1".equals(texto(main, R.id.tvQuantOrcAbertos)));

        // An office user chooses store 13 while its server is down: the contingency is store 13's.
        server.foraDoAr.clear();
        server.foraDoAr.add("13");
        // An office login chooses its branch on the splash screen. Choosing branch PI points the
        // contingency URL at store 13.
        SplashScreenActivity splash = entra("98765432100", "750100");
        escolheFilial(splash, "PI");
        assertEquals(BuildConfig.REST_CONTIGENCIA + "13/", Utils.URLWSSRVLOJ);
        assertTrue(shadowOf(splash).getNextStartedActivity() != null);
        // The started intent is not run, so MainActivity is built fresh and reads the contingency
        // URL already set.
        MainActivity loja13 = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperaAte(() -> texto(loja13, R.id.tvValorVendido).contains("899,70"));
    }

    @Test
    public void aboutShowsTheVersion() {
        MainActivity main = abreMain("52998224725", "850125");
        shadowOf(main).clickMenuItem(R.id.action_about);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sobre = ShadowDialog.getLatestDialog();
        // The version name may appear anywhere in the about dialog, so all of its window's text is
        // searched.
        assertTrue(textos(sobre.getWindow().getDecorView()).contains(BuildConfig.VERSION_NAME));
    }

    @Test
    public void pushMessagePostsANotificationThatOpensMain() throws Exception {
        // setupService creates the service and runs its creation step, as the system would.
        MessagingService service = Robolectric.setupService(MessagingService.class);
        // The message carries a title, a body and a data entry.
        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("Troca", "Nova troca para autorizar"), Map.of("data", "NovaTroca")));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notification is checked, and it carries the message body as its
        // text.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Nova troca para autorizar", shadowOf(notification).getContentText().toString());
        // Tapping the notification opens MainActivity.
        Intent abre = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), abre.getComponent().getClassName());
    }
}
