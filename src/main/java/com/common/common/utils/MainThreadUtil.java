/*
 * Runs a task on the Android main thread: immediately when the caller is already on it, otherwise
 * posted to a shared main-looper Handler to run later.
 */
package com.common.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.common.common.workmanager.MainThreadTask;

public class MainThreadUtil {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 在主线程调用时直接执行，其他线程交给主线程Handler执行
    public static void runOnMainThread(MainThreadTask task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
