// Stand-in for the project's wrapper over the Sentry crash SDK, which can't be had here: it records
// the start and its DSN (none: nothing is sent without one).
package com.weltaria.common.managers;

import android.app.Application;

import com.common.common.utils.DevLog;

public class SentryManager {

    private String dsn;

    public void init(Application application, String sentryDsn) {
        dsn = sentryDsn;
        DevLog.logDebug("SentryManager", "started for " + application.getPackageName()
                + (sentryDsn == null ? " without a DSN: nothing is sent" : " with DSN " + sentryDsn));
    }
}
