package com.common.pay;

import com.common.common.utils.DevLog;

/**
 * The pay module's log, shown when the app's log is on.
 */
public class PayLogger {
    public static void log(String tag, String msg) {
        DevLog.logDebug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        DevLog.logDebug(tag, msg);
    }

    public static void error(String tag, String msg) {
        DevLog.logError(tag, msg);
    }
}
