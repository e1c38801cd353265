/*
 * Lazily opens the default "<package>_preferences" file once and reads int values from it.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 旧版本应用使用的默认 SharedPreferences（包名_preferences）
 */
public class LegacyPrefs {
    private static volatile LegacyPrefs instance;
    private final SharedPreferences prefs;

    private LegacyPrefs(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static LegacyPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (LegacyPrefs.class) {
                if (instance == null) {
                    // Keeps the application context so the singleton holds no Activity. The
                    // context of the first call fixes the file, and contexts passed on later calls
                    // are ignored.
                    instance = new LegacyPrefs(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public int getInt(String key, int defaultVal) {
        // SharedPreferences throws ClassCastException if the key holds a value that is not an int.
        return prefs.getInt(key, defaultVal);
    }
}
