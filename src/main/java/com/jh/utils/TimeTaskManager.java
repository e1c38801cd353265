/*
 * Runs each callback on the main looper. When getNetStatus is true it runs at once by posting;
 * otherwise the callback is parked in waiting under its key and netCheck is scheduled. netCheck
 * polls every 5 seconds until the network is back, then runs every parked task on the main thread.
 * A second task added under the same key while offline replaces the first, so only the latest one
 * runs.
 */
package com.jh.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.common.common.UserAppHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the controllers' loads (taskTimeDown) on the main thread. While the device has no
 * network the tasks wait, one per key, and run when it is back.
 */
public class TimeTaskManager {
    private static final long NET_CHECK_INTERVAL = 5000;
    private static TimeTaskManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, TimeTaskCallback> waiting = new HashMap<>();

    public interface TimeTaskCallback {
        void taskTimeDown();
    }

    public static synchronized TimeTaskManager getInstance() {
        if (instance == null) {
            instance = new TimeTaskManager();
        }
        return instance;
    }

    /**
     * While offline netCheck re-posts itself. Once online it copies and clears the map under the
     * lock before running anything, so a task that calls addTimeTask again does not change the map
     * being iterated.
     */
    private final Runnable netCheck = new Runnable() {
        @Override
        public void run() {
            if (!getNetStatus()) {
                handler.postDelayed(this, NET_CHECK_INTERVAL);
                return;
            }
            Map<String, TimeTaskCallback> tasks;
            synchronized (waiting) {
                tasks = new HashMap<>(waiting);
                waiting.clear();
            }
            for (TimeTaskCallback task : tasks.values()) {
                task.taskTimeDown();
            }
        }
    };

    public void addTimeTask(String key, final TimeTaskCallback callback) {
        if (getNetStatus()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.taskTimeDown();
                }
            });
            return;
        }
        synchronized (waiting) {
            waiting.put(key, callback);
        }
        // Removing before posting keeps a single pending poll, and each parked task restarts its 5
        // second wait.
        handler.removeCallbacks(netCheck);
        handler.postDelayed(netCheck, NET_CHECK_INTERVAL);
    }

    /**
     * True while the device has a connected network.
     */
    public boolean getNetStatus() {
        Context context = UserAppHelper.getApplication();
        if (context == null) {
            // With no application context the device is taken as online, so tasks are posted right
            // away.
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isStopRequestWithNoNet() {
        return !getNetStatus();
    }
}
