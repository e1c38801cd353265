// Stand-in for Firebase Crashlytics (Google's SDK, not available here): keeps and logs whether
// collection is on; no crash is caught or sent.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    public boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i("FirebaseStandIn", "crashlytics collection " + (enabled ? "on" : "off"));
    }
}
