package com.weltaria.common.managers;

import android.app.Application;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The project's wrapper over Firebase Crashlytics: its start turns crash collection on.
 */
public class FireCrashManager {

    public void init(Application application) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }
}
