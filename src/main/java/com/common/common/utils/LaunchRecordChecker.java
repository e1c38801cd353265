/*
 * Reports whether a play count or a first play time has been recorded, checking the current
 * SharedPreferencesUtil store and then the legacy default preferences through LegacyPrefs.
 */
package com.common.common.utils;

import android.app.Application;

/**
 * 是否已有游戏次数 / 首次游戏时间的记录（当前存储或旧版存储）
 */
public class LaunchRecordChecker {
    private static volatile LaunchRecordChecker instance;

    public static LaunchRecordChecker getInstance() {
        if (instance == null) {
            synchronized (LaunchRecordChecker.class) {
                if (instance == null) {
                    instance = new LaunchRecordChecker();
                }
            }
        }
        return instance;
    }

    private boolean hasRecord(Application app, String key) {
        // A record counts only when it is non-zero, so a stored 0 and a missing key both read as
        // absent. Because of short-circuiting, the legacy store is read only when the current
        // store gives 0.
        return SharedPreferencesUtil.getInstance().getInt(key, 0) != 0 || LegacyPrefs.getInstance(app).getInt(key, 0) != 0;
    }

    public boolean hasPlayTimes(Application app) {
        return hasRecord(app, "user_playTimes");
    }

    public boolean hasFirstPlayTime(Application app) {
        return hasRecord(app, "user_firstPlayTime");
    }
}
