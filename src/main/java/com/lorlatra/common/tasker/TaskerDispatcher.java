package com.lorlatra.common.tasker;

import android.os.Handler;
import android.os.Looper;

import com.common.common.utils.DevLog;

import java.util.Arrays;
import java.util.List;

/**
 * Runs a list of start-up tasks one after another on the main thread, callback-driven: a task
 * that waits holds the rest until its notifyWaitFinish(), and the main thread is never blocked.
 */
public class TaskerDispatcher {

    private static final String TAG = "TaskerDispatcher";
    private final List<LaunchTask> tasks;
    private final Runnable onAllDone;
    private int next;
    private LaunchTask waiting;

    private TaskerDispatcher(Runnable onAllDone, LaunchTask... tasks) {
        this.tasks = Arrays.asList(tasks);
        this.onAllDone = onAllDone;
    }

    /** Starts the tasks in order; onAllDone (may be null) runs after the last one. */
    public static void start(Runnable onAllDone, LaunchTask... tasks) {
        final TaskerDispatcher dispatcher = new TaskerDispatcher(onAllDone, tasks);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dispatcher.runNext();
            }
        });
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    private void runNext() {
        while (next < tasks.size()) {
            LaunchTask task = tasks.get(next++);
            if (!task.getCanRunCondition()) {
                task.notifyNotRunConditionMakeEffect();
                continue;
            }
            DevLog.logDebug(TAG, "Run task【" + task.mName + "】.");
            task.dispatcher = this;
            task.run();
            if (task.waitForNotifyFinish() && !task.finished) {
                DevLog.logDebug(TAG, "Wait for task【" + task.mName + "】.");
                waiting = task;
                return;
            }
        }
        if (onAllDone != null) {
            onAllDone.run();
        }
    }

    void onTaskFinished(final LaunchTask task) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (waiting == task) {
                    waiting = null;
                    runNext();
                }
            }
        });
    }
}
