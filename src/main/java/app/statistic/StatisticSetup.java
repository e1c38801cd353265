package app.statistic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import m1.RunTimeListener;
import m1.RunTimeMonitor;

/**
 * Follows the started activities: the first one started brings the app to the foreground, the
 * last one stopped sends it to the background. The run level rises as the run time passes the
 * steps of TimeLevelTable; each level is reported once.
 */
public class StatisticSetup implements Application.ActivityLifecycleCallbacks {
    private Context context;
    private int startedCount;

    public void setup(Context context) {
        this.context = context.getApplicationContext();
        ((Application) this.context).registerActivityLifecycleCallbacks(this);
        RunTimeMonitor.getInstance().addListener(new RunTimeListener() {
            private int reportedLevel;

            @Override
            public void onUpdate(Long duration, int minutes) {
                for (TimeLevel timeLevel : TimeLevelTable.getInstance().getTimeLevels()) {
                    if (timeLevel.level > reportedLevel && minutes >= timeLevel.threshold) {
                        reportedLevel = timeLevel.level;
                        StatisticHelper.reportAppRunLevel(timeLevel.level);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            StatisticHelper.onAppForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedCount == 0) {
            StatisticHelper.onAppBackground(context);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
