// Stand-in for Firebase Cloud Messaging (a Google service no registry here serves): hands out this
// installation's messaging token.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    /**
     * Random per run; real tokens come from the Firebase servers.
     */
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Task.forResult(token);
    }
}
