/*
 * Provides the framework's thread pools: one lazily created, shared cached pool used by submit and
 * post, plus a new single-thread executor, plain or scheduled, on each create call. All threads
 * come from namedFactory, so they are daemons with numbered names. init stores a debug flag and a
 * WorkCallback used only for logging; tasks still run without it, but nothing is logged.
 */
package com.common.common.workmanager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import callback.WorkCallback;

/**
 * 框架的线程池：共享执行器、具名执行器、后台任务提交
 */
public class TaskScheduler {
    private static final String TAG = "COM-TaskScheduler";
    private static boolean debug;
    private static String config;
    private static WorkCallback callback;
    private static volatile ExecutorService executor;

    public static void init(boolean isDebug, String threadConfig, WorkCallback workCallback) {
        debug = isDebug;
        config = threadConfig;
        callback = workCallback;
        log("init, config:" + threadConfig);
    }

    private static void log(String msg) {
        // Logs only in debug mode when a callback is set, so nothing is logged before init.
        if (debug && callback != null) {
            callback.log(TAG, msg);
        }
    }

    private static ThreadFactory namedFactory(final String name) {
        // Each factory has its own counter, so each executor numbers its threads from 1, e.g.
        // "COM-WorkManager-1", "COM-WorkManager-2".
        final AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            // Daemon threads do not keep the process's JVM alive on their own.
            thread.setDaemon(true);
            return thread;
        };
    }

    public static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (TaskScheduler.class) {
                if (executor == null) {
                    // The cached pool creates threads on demand and reuses idle ones; the double
                    // check on the volatile field builds it only once.
                    executor = Executors.newCachedThreadPool(namedFactory("COM-WorkManager"));
                }
            }
        }
        return executor;
    }

    public static ExecutorService createExecutor(String name) {
        log("createExecutor " + name);
        // Each call returns a new executor that the caller owns; the same name twice gives two
        // separate pools, and nothing here shuts them down.
        return Executors.newSingleThreadExecutor(namedFactory(name));
    }

    public static ScheduledExecutorService createScheduledExecutor(String name) {
        log("createScheduledExecutor " + name);
        return Executors.newSingleThreadScheduledExecutor(namedFactory(name));
    }

    public static ScheduledExecutorService newScheduledExecutor(String name) {
        return createScheduledExecutor(name);
    }

    /**
     * 交给后台线程执行
     */
    public static void submit(MainThreadTask task) {
        log("submit " + task.getName());
        // Fire-and-forget: no Future is returned, and an exception thrown by the task goes to the
        // pool thread's uncaught-exception handler.
        getExecutor().execute(task);
    }

    public static void post(MainThreadTask task) {
        // The same as submit, so the task also runs on a pool thread, not on the main thread.
        submit(task);
    }
}
