/*
 * Reports the app version from its first run, kept in shared preferences, and the first install
 * time from the package manager.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 首次安装的版本与时间
 */
public class AppInstallInfo {
    private static volatile AppInstallInfo instance;

    public static AppInstallInfo getInstance() {
        if (instance == null) {
            synchronized (AppInstallInfo.class) {
                if (instance == null) {
                    instance = new AppInstallInfo();
                }
            }
        }
        return instance;
    }

    /**
     * 第一次查询时记下当前版本，此后一直返回它
     */
    public String getInstallVersion(Context context) {
        // An empty stored value means no version has been recorded yet.
        String version = SharedPreferencesUtil.getInstance().getString("INSTALL_VERSION", "");
        if (version.isEmpty()) {
            version = VersionUtil.getInstance().getVersionString(context);
            // Recorded only once, so after an upgrade from 1.0 to 1.1 this still gives "1.0".
            SharedPreferencesUtil.getInstance().setString("INSTALL_VERSION", version);
        }
        return version;
    }

    public long getInstallTime(Context context) {
        try {
            // Milliseconds since the epoch; it gives 0 when the package is not found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }
}
