// Stand-in for Google Play's in-app update library (com.google.android.play:app-update).
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(context.getApplicationContext());
    }
}
