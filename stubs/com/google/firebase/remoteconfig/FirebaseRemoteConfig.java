// Stand-in for Firebase Remote Config (Google's SDK, not available here): keeps and logs what it is
// told. There is no config server here, so a fetch brings nothing new to activate.
package com.google.firebase.remoteconfig;

import android.util.Log;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    public int fetches;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void fetchAndActivate() {
        fetches++;
        Log.i("FirebaseStandIn", "remote config: fetch and activate " + fetches + ", nothing new");
    }
}
