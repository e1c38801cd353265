/*
 * Gates logging to android Log using three priority codes: 0 for debug, 1 for error and 2 for
 * info. The conditional methods write only when debugEnabled or UserAppHelper.isLogEnabled is
 * true, while the Plain methods and debugNoTag write with no gate. The flag starts from
 * MarketConfig.logEnabled, and refreshDebugFlag replaces it with whether a marker file exists on
 * external storage.
 */
package com.common.common.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import com.common.common.MarketConfig;
import com.common.common.UserAppHelper;

public class DevLog {

    /**
     * Null until refreshDebugFlag runs, then the full path of the marker file that was checked.
     */
    public static String testModelPath;
    public static boolean debugEnabled = MarketConfig.logEnabled;
    // Same flag under the names the ad code reads
    public static boolean debugMode = debugEnabled;
    public static boolean isDebug = debugEnabled;

    /**
     * Replaces the flag even when MarketConfig turned it on, so a missing file turns logging off,
     * and copies the result into debugMode and isDebug.
     */
    public static void refreshDebugFlag(Context context) {
        debugEnabled = checkTestModelExists(context);
        debugMode = isDebug = debugEnabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Checks for the file APP_TOOLS/<name>_CommonTestModel under the external storage root, where
     * the name comes from DateUtil.resolveAppName.
     */
    private static boolean checkTestModelExists(Context context) {
        String appType = DateUtil.resolveAppName(MarketConfig.currentAppType.name, context);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String sep = File.separator;
        testModelPath = root + sep + "APP_TOOLS" + sep + appType + "_CommonTestModel";
        return new File(testModelPath).exists();
    }

    /**
     * A null tag or message is dropped without logging.
     */
    private static void logConditional(String tag, String msg, int priority) {
        if (tag == null || msg == null) return;
        if (isDebugEnabled() || UserAppHelper.isLogEnabled()) {
            logByLevel(tag, msg, priority);
        }
    }

    private static void logByLevel(String tag, String msg, int priority) {
        if (tag == null || msg == null) return;
        // Priority values other than 0, 1 and 2 write nothing.
        switch (priority) {
            case 0:
                Log.d(tag, msg);
                break;
            case 1:
                Log.e(tag, msg);
                break;
            case 2:
                Log.i(tag, msg);
                break;
        }
    }

    public static void logDebugTagged(String tag, String msg) {
        logConditional(tag, msg, 0);
    }

    public static void logDebug(String tag, String msg) {
        logConditional(tag, msg, 0);
    }

    public static void logInfo(String tag, String msg) {
        logConditional(tag, msg, 2);
    }

    public static void logErrorTagged(String tag, String msg) {
        logConditional(tag, msg, 1);
    }

    public static void logError(String tag, String msg) {
        logConditional(tag, msg, 1);
    }

    public static void logDebugPlain(String tag, String msg) {
        logByLevel(tag, msg, 0);
    }

    public static void logErrorPlain(String tag, String msg) {
        logByLevel(tag, msg, 1);
    }

    /**
     * Appends t.getMessage() directly after msg, so t must not be null, and a null message adds
     * the text "null".
     */
    public static void logDebugWithThrowable(String tag, String msg, Throwable t) {
        String message = msg + t.getMessage();
        logConditional(tag, message, 0);
    }

    /**
     * Same rules as logDebugWithThrowable, at error priority.
     */
    public static void logErrorWithThrowable(String tag, String msg, Throwable t) {
        String message = msg + t.getMessage();
        logConditional(tag, message, 1);
    }

    public static void devDebug(String msg) {
        logDebugTagged("COM-SDK_DEV", msg);
    }

    public static void devError(String msg) {
        logErrorTagged("COM-SDK_DEV", msg);
    }

    public static void devErrorLog(String msg) {
        logConditional("COM-SDK_DEV", msg, 1);
    }

    public static void devDebugLog(String msg) {
        logConditional("COM-SDK_DEV", msg, 0);
    }

    /**
     * Logs with an empty tag and no gate.
     */
    public static void debugNoTag(String msg) {
        logDebugPlain("", msg);
    }
}
