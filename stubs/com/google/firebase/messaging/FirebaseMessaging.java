// Stand-in for Firebase Cloud Messaging (Google's push SDK, not available here).
// The registration token is one per install; received messages are kept and logged.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseMessaging {
    private static final String TAG = "FcmStandIn";
    private static FirebaseMessaging instance;
    private final Context context;
    public boolean autoInitEnabled;
    public final List<Bundle> received = new ArrayList<>();

    private FirebaseMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FirebaseMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseMessaging(context);
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    /**
     * Firebase's getToken gives a Task completed by the FCM servers; this stub returns at once a
     * random UUID kept in local preferences.
     */
    public String getToken() {
        SharedPreferences sp = context.getSharedPreferences("fcm_standin", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            sp.edit().putString("token", token).apply();
        }
        return token;
    }

    public void deliver(Bundle message) {
        received.add(message);
        Log.d(TAG, "message " + message);
    }
}
