/*
 * Wraps VersionInfoUtil's version lookups in a singleton created on first use, and records the
 * current version string in SharedPreferences under the LAST_USE_VERSION key.
 */
package com.common.common.utils;

import android.content.Context;

import appinfo.VersionInfoUtil;

public class VersionUtil {

    private static VersionUtil instance;

    private VersionUtil() {
    }

    public static VersionUtil getInstance() {
        if (instance == null) {
            instance = new VersionUtil();
        }
        return instance;
    }

    public String getVersionName(Context context) {
        return VersionInfoUtil.getVersionName(context);
    }

    public String getVersionString(Context context) {
        return VersionInfoUtil.getVersionString(context);
    }

    public int getVersionCode(Context context) {
        return VersionInfoUtil.getVersionCode(context);
    }

    public void saveLastUseVersion(Context context) {
        // This overwrites the previously saved version, so code that compares against the
        // last-used version must read it before calling this method.
        final String curVersion = getVersionString(context);
        SharedPreferencesUtil.getInstance().setString(context, "LAST_USE_VERSION", curVersion);
    }
}
