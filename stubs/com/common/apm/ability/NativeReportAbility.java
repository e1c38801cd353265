// Stand-in for the APM's native crash library ("ApmCrash": native signal and ANR handlers),
// which can't be had here. It lets the Java side run: it keeps the options it is registered with
// and notes Java crashes; no native handler is installed and the native crash tests do nothing.
package com.common.apm.ability;

import android.util.Log;

import com.common.apm.option.OptionConfig;

public class NativeReportAbility {
    private static final String TAG = "ApmCrashStandIn";
    private static volatile NativeReportAbility instance;
    public OptionConfig optionConfig;
    public int javaCrashCount;

    public static NativeReportAbility getInstance() {
        if (instance == null) {
            synchronized (NativeReportAbility.class) {
                if (instance == null) {
                    instance = new NativeReportAbility();
                }
            }
        }
        return instance;
    }

    public void register(OptionConfig optionConfig) {
        this.optionConfig = optionConfig;
        Log.d(TAG, "register: no native handler in this build");
    }

    public void onJavaCrash() {
        javaCrashCount++;
    }

    public static void nativeTestCrash(int signal) {
        Log.d(TAG, "nativeTestCrash " + signal + ": no native library");
    }

    public static void nativeTestCrashWithType(int thread, int signal) {
        Log.d(TAG, "nativeTestCrashWithType " + thread + "/" + signal + ": no native library");
    }
}
