/*
 * Tracks live activities in order, with the most recently resumed one last, by registering itself
 * for lifecycle callbacks when the singleton is first built. Activities join on creation, move to
 * the end when resumed and leave when destroyed. Methods that read or change the list are
 * synchronized on the instance.
 */
package com.common.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过生命周期回调记录存活的 Activity（从创建 ActivityStack 起）
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    private static volatile ActivityStack instance;
    /**
     * Ordered by most recent resume, so the top activity is the last element.
     */
    private final List<Activity> activities = new ArrayList<>();

    private ActivityStack(Application application) {
        // Registering here means the Application passed to the first getInstance call is the only
        // one used; later arguments are ignored.
        application.registerActivityLifecycleCallbacks(this);
    }

    public static ActivityStack getInstance(Application application) {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack(application);
                }
            }
        }
        return instance;
    }

    public synchronized boolean hasActivities() {
        return !activities.isEmpty();
    }

    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized List<Activity> getActivities() {
        // Returns a copy so callers can iterate over it without holding the lock.
        return new ArrayList<>(activities);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        // 回到前台的放到栈顶
        activities.remove(activity);
        // Removing first keeps each activity in the list once. For example, with [A, B], resuming
        // A gives [B, A].
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
