package com.weltaria.common.managers;

import android.app.Application;

import com.common.common.utils.DevLog;

import io.sentry.Sentry;

/**
 * The project's wrapper over the Sentry crash SDK: starts it with the DSN; without one (null is
 * handed on as empty, which Sentry takes for "off") nothing is sent.
 */
public class SentryManager {

    public void init(Application application, String sentryDsn) {
        Sentry.init(options -> options.setDsn(sentryDsn == null ? "" : sentryDsn));
        DevLog.logDebug("SentryManager", "started for " + application.getPackageName()
                + (Sentry.isEnabled() ? "" : " without a DSN: Sentry is off"));
    }
}
