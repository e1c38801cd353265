// Stand-in for Firebase Analytics (Google's analytics SDK, not available here).
// It keeps and logs what it is given; the app-instance id is one per install.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseStandIn";
    private static FirebaseAnalytics instance;
    private final Context context;
    public final List<String> loggedEvents = new ArrayList<>();
    public final List<Bundle> loggedParams = new ArrayList<>();
    public final Map<String, String> userProperties = new HashMap<>();
    public final Map<ConsentType, ConsentStatus> consent = new HashMap<>();

    private FirebaseAnalytics(Context context) {
        this.context = context.getApplicationContext();
        Log.d(TAG, "started for " + context.getPackageName());
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context);
        }
        return instance;
    }

    /**
     * Firebase uploads events and rejects bad names, such as ones over 40 characters; this stub
     * checks nothing and only keeps the event in the public lists and logs it.
     */
    public void logEvent(String name, Bundle params) {
        loggedEvents.add(name);
        loggedParams.add(params);
        Log.d(TAG, "logEvent " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        consent.putAll(consentSettings);
    }

    public String getFirebaseInstanceId() {
        SharedPreferences sp = context.getSharedPreferences("firebase_standin", Context.MODE_PRIVATE);
        String id = sp.getString("instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("instance_id", id).apply();
        }
        return id;
    }

    public enum ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public enum ConsentStatus { GRANTED, DENIED }
}
