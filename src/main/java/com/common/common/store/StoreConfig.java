/*
 * Supplies CMStore's Context, debug flag and log output.
 */
package com.common.common.store;

import android.content.Context;

/**
 * CMStore 的初始化配置
 */
public interface StoreConfig {
    boolean isDebug();

    Context getContext();

    void log(String tag, String msg);
}
