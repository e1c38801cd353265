package com.weltaria.common.xK;

import com.common.common.utils.DevLog;

/**
 * Statistics preparation before the privacy agreement (SentryInitTask); this build's statistics
 * start with the application.
 */
public class EarlyStatistics {
    public static void prepare() {
        DevLog.logDebug("TaskerDispatcher", "statistics prepared early");
    }
}
