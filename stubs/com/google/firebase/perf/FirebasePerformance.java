// Stand-in for Firebase Performance Monitoring (Google's SDK, not available here): keeps and logs
// whether collection is on; nothing is measured or sent.
package com.google.firebase.perf;

import android.util.Log;

public class FirebasePerformance {
    private static final FirebasePerformance instance = new FirebasePerformance();
    public boolean collectionEnabled;

    public static FirebasePerformance getInstance() {
        return instance;
    }

    public void setPerformanceCollectionEnabled(boolean enable) {
        collectionEnabled = enable;
        Log.i("FirebaseStandIn", "performance collection " + (enable ? "on" : "off"));
    }
}
