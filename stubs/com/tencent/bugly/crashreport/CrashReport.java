// Stand-in for Tencent Bugly's CrashReport (crash-report SDK, not available here).
// It takes over uncaught exceptions (then hands them on), calls the app's crash callback for
// crashes and caught exceptions, and keeps the reports on this machine instead of sending them.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CrashReport {
    private static final String TAG = "BuglyStandIn";
    public static final int CRASHTYPE_JAVA_CRASH = 0;
    public static final int CRASHTYPE_JAVA_CATCH = 1;

    public static String appId;
    public static String userId;
    public static UserStrategy strategy;
    /** Extras the callback returned, one map per report. */
    public static final List<Map<String, String>> reports = new ArrayList<>();

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy userStrategy) {
        CrashReport.appId = appId;
        strategy = userStrategy;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            report(CRASHTYPE_JAVA_CRASH, e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
        Log.d(TAG, "init appId=" + appId + " debug=" + debug);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * Empty in this stub, so both flags are ignored, unlike Bugly, where they turn on collecting
     * every thread's stack for crashes and ANRs.
     */
    public static void setAllThreadStackEnable(Context context, boolean crash, boolean anr) {
    }

    public static void postCatchedException(Throwable e) {
        report(CRASHTYPE_JAVA_CATCH, e);
    }

    private static void report(int type, Throwable e) {
        // Without a UserStrategy this stub records nothing, not even a crash, while Bugly still
        // reports crashes when initCrashReport gets a null strategy.
        if (strategy == null) {
            return;
        }
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        Map<String, String> extras = strategy.callback == null ? null
                : strategy.callback.onCrashHandleStart(type, e.getClass().getName(), String.valueOf(e.getMessage()), sw.toString());
        reports.add(extras);
        Log.d(TAG, "report type=" + type + " " + e + " extras=" + extras);
    }

    public static class UserStrategy {
        public String appChannel;
        public String deviceModel;
        public String deviceId;
        public boolean catchAnrTrace;
        public boolean recordAnrMainStack;
        CrashHandleCallback callback;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String channel) {
            appChannel = channel;
        }

        public void setDeviceModel(String model) {
            deviceModel = model;
        }

        public void setDeviceID(String id) {
            deviceId = id;
        }

        public void setEnableCatchAnrTrace(boolean enable) {
            catchAnrTrace = enable;
        }

        public void setEnableRecordAnrMainStack(boolean enable) {
            recordAnrMainStack = enable;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            this.callback = callback;
        }
    }

    public abstract static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }
}
