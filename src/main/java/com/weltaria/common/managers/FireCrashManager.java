// Stand-in for the project's wrapper over Firebase Crashlytics, which can't be had here: it records
// the start for the given application.
package com.weltaria.common.managers;

import android.app.Application;

import com.common.common.utils.DevLog;

public class FireCrashManager {

    private Application app;

    public void init(Application application) {
        app = application;
        DevLog.logDebug("FireCrashManager", "started for " + application.getPackageName());
    }
}
