package com.jh.utils;

import android.util.Log;

import com.common.common.utils.DevLog;

/**
 * Log of the ad framework; debug lines only in debug builds.
 */
public class LogUtil {
    private static final String TAG = "ADS";

    public static void LogDByDebug(String msg) {
        if (DevLog.debugEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void LogD(String msg) {
        Log.d(TAG, msg);
    }

    public static void LogE(String msg) {
        Log.e(TAG, msg);
    }
}
