/*
 * Fetches the Firebase Cloud Messaging registration token and keeps it in PrefsUtils so later
 * reads need not wait. register starts the asynchronous fetch and stores the result, and
 * getFcmToken returns what was stored.
 */
package br.com.garrero.shoeloja_2.utils;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

public class FCMUtils {

    public static void register(Context context) {
        // The listener runs later; on failure nothing is stored, so any earlier token stays.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                return;
            }
            // Get new FCM registration token
            String token = task.getResult();
            PrefsUtils prefsUtils = new PrefsUtils(context);
            prefsUtils.setFcmToken(token);
        });
    }

    /**
     * Returns null while no token is stored or it is blank, for example before register's callback
     * has run.
     */
    public static String getFcmToken(Context context) {
        PrefsUtils prefsUtils = new PrefsUtils(context);
        String token = prefsUtils.isFcmToken();
        if (token == null || token.trim().length() == 0) {
            return null;
        }
        Log.d("fcm_token", token);
        return token;
    }
}
