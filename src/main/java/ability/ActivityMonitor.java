/*
 * Singleton holding the state ActivityLifecycleListener updates: a growing text log of lifecycle
 * events, the number of started activities, and foreground and configuration-change flags.
 * register hooks that listener and the component callbacks onto the application context from an
 * OptionConfig, and appendLog writes each log line, which BaseAbility copies into reported events.
 */
package ability;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.common.apm.option.OptionConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import util.ApmLogger;

public final class ActivityMonitor extends BaseAbility {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed monitor
     * to other threads.
     */
    public static volatile ActivityMonitor instance;

    public final StringBuilder logBuilder = new StringBuilder();

    public int activityCount = 0;
    public boolean configChanging = false;
    public boolean inForeground = false;

    public final ActivityLifecycleListener lifecycleCallbacks = new ActivityLifecycleListener(this);

    public final AppComponentCallbacks componentCallbacks = new AppComponentCallbacks(this);
    public final long startTime = SystemClock.elapsedRealtime();

    public static ActivityMonitor getInstance() {
        if (instance == null) {
            synchronized (ActivityMonitor.class) {
                if (instance == null) {
                    instance = new ActivityMonitor();
                }
            }
        }
        return instance;
    }

    public final void register(OptionConfig optionConfig) {
        ApmLogger.log("ActivityMonitorAbility", "start register", 4);
        Context application = optionConfig.getContext().getApplicationContext();
        // Activity lifecycle callbacks can only be registered on an Application, whereas component
        // callbacks are registered on any Context.
        if (application instanceof Application) {
            ((Application) application).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        application.registerComponentCallbacks(componentCallbacks);
        ApmLogger.log("ActivityMonitorAbility", "end register", 4);
    }

    public static void appendLog(ActivityMonitor activityMonitor, Activity activity, String state) {
        StringBuilder sb = activityMonitor.logBuilder;
        // A fresh formatter per call, fixed to Asia/Shanghai; a started activity yields the
        // timestamp, its fully qualified class name and onStarted, space-separated and ending in a
        // newline, while a null activity, as for APP foreground, omits the name.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        sb.append(simpleDateFormat.format(new Date()));
        activityMonitor.logBuilder.append(" ");
        if (activity != null) {
            activityMonitor.logBuilder.append(activity.getClass().getName());
            activityMonitor.logBuilder.append(" ");
        }
        activityMonitor.logBuilder.append(state);
        activityMonitor.logBuilder.append("\n");
    }

}
