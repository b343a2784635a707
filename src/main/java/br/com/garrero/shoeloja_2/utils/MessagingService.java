/*
 * Receives Firebase push messages and turns those that carry a notification into a local
 * notification that opens MainActivity. An optional "data" entry in the payload is mapped to a key
 * by gravaEvento, which also logs an Analytics event with that key and the stored store code. The
 * key is then passed to Utils.notification together with the channel id and the body.
 */
package br.com.garrero.shoeloja_2.utils;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.activity.MainActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String channelId = getString(R.string.default_notification_channel_id);

        if (remoteMessage.getNotification() != null) {
            RemoteMessage.Notification notification = remoteMessage.getNotification();

            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent to MainActivity; FLAG_IMMUTABLE is required from Android 12 on.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(MessagingService.this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // chave is "" when there is no "data" entry, and null when the entry has a value
            // gravaEvento does not know.
            String chave = (remoteMessage.getData().size() > 0 && remoteMessage.getData().get("data") != null) ? gravaEvento(Objects.requireNonNull(remoteMessage.getData().get("data"))) : "";
            Utils.notification(
                    getApplicationContext(),
                    channelId,
                    notification.getBody(),
                    pendingIntent,
                    chave);
        }
    }

    /**
     * Only "NovaTroca" and "ProdutoNegativo" are mapped, to "Troca" and "Produtos". Any other
     * value logs no event and returns null.
     */
    private String gravaEvento(String data) {
        String chave = null;
        switch (data) {
            case "NovaTroca":
                chave = "Troca";
                break;
            case "ProdutoNegativo":
                chave = "Produtos";
                break;
        }
        if (chave != null) {
            Bundle Parametros = new Bundle();
            Parametros.putString("chave", chave);
            Parametros.putString("Loja", new PrefsUtils(getBaseContext()).isCodLoja());
            FirebaseAnalytics mFirebaseAnalyticsRef = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalyticsRef.logEvent("PushNotification", Parametros);
        }
        return chave;
    }
}
