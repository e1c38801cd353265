/*
 * Keeps the game's user data string in SharedPreferencesUtil under one key. It is filled from a
 * launching Intent's data URI or from setUserData, and read back with getUserInfo. The class also
 * copies out a whole named preferences file and empties the app cache directory recursively.
 */
package com.common.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.common.common.UserAppHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 游戏的用户数据：启动 Intent 带来的数据、游戏设置的数据、缓存
 */
public class UserDataManager {
    private static final String USER_DATA_KEY = "USER_DATA";
    private static volatile UserDataManager instance;

    public static UserDataManager getInstance() {
        if (instance == null) {
            synchronized (UserDataManager.class) {
                if (instance == null) {
                    instance = new UserDataManager();
                }
            }
        }
        return instance;
    }

    public void handleIntent(Intent intent) {
        // An Intent without data leaves the stored value unchanged; a new data string overwrites
        // the old one.
        if (intent != null && intent.getDataString() != null) {
            setUserData(intent.getDataString());
        }
    }

    public String getUserInfo() {
        // Gives "" when nothing has been stored.
        return SharedPreferencesUtil.getInstance().getString(USER_DATA_KEY, "");
    }

    public void setUserData(String data) {
        SharedPreferencesUtil.getInstance().setString(USER_DATA_KEY, data);
    }

    /**
     * 指定 SharedPreferences 文件的全部内容
     */
    public Map<String, Object> getCachedData(String spName) {
        // Returns a HashMap copy, so callers can change it without affecting the preferences' own
        // map; this needs the application from UserAppHelper.
        return new HashMap<>(UserAppHelper.getApplication().getSharedPreferences(spName, Context.MODE_PRIVATE).getAll());
    }

    public void clearCache(Application application) {
        deleteChildren(application.getCacheDir());
    }

    /**
     * Depth-first, so children are removed before their parent, because File.delete fails on a
     * non-empty directory. The cache directory itself is kept, listFiles returns null for a plain
     * file and ends the recursion, and delete failures are ignored.
     */
    private void deleteChildren(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteChildren(file);
            file.delete();
        }
    }
}
