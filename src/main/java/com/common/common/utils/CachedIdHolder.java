/*
 * Lazily creates one shared holder using double-checked locking. It caches the string from
 * GaidHelper.getGAID() and calls that again while the cached value is null or empty.
 */
package com.common.common.utils;

import android.text.TextUtils;

import app.route.GaidHelper;

public class CachedIdHolder {
    private static volatile CachedIdHolder instance;
    private String cachedId;

    private CachedIdHolder() {
    }

    public static CachedIdHolder getInstance(){
        if (instance == null){
            synchronized (CachedIdHolder.class){
                if (instance == null){
                    instance = new CachedIdHolder();
                }
            }
        }
        return instance;
    }

    public String getCachedId() {
        if (TextUtils.isEmpty(cachedId)) {
            cachedId = GaidHelper.getGAID();
        }
        return cachedId;
    }
}
