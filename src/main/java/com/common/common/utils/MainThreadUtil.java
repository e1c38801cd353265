package com.common.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.common.common.workmanager.MainThreadTask;
import com.common.common.workmanager.TaskScheduler;

public class MainThreadUtil {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 在主线程调用时交给TaskScheduler执行，其他线程直接执行
    public static void runOnMainThread(MainThreadTask task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            TaskScheduler.submit(task);
        } else {
            task.run();
        }
    }
}
