/*
 * Feeds activity lifecycle callbacks into the shared ActivityMonitor and the BigImageReportAbility
 * singleton. Every callback appends a line to the monitor's log, and started and stopped keep a
 * count of started activities that flips the foreground flag when it moves between zero and one.
 * While the image ability is started, created attaches one BigImageScanner per window decor view,
 * keyed in imageCache, and destroyed removes and unregisters it.
 */
package ability;

import app.bigimage.BigImageScanner;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

public final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    public final ActivityMonitor monitor;

    public ActivityLifecycleListener(ActivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        ActivityMonitor.appendLog(monitor, activity, "onCreated");
        BigImageReportAbility bigImageReportAbility = BigImageReportAbility.getInstance();
        if (bigImageReportAbility.started && activity != null && activity.getWindow() != null) {
            View decorView = activity.getWindow().getDecorView();
            // A scanner already keyed to this decor view means the window was handled, so
            // returning avoids a second layout listener and scan.
            if (bigImageReportAbility.imageCache.containsKey(decorView)) {
                return;
            }
            // true when the window is not marked FLAG_SECURE
            boolean isNotSecure = (activity.getWindow().getAttributes().flags & 0x2000) == 0;
            BigImageScanner scanner = new BigImageScanner(activity.getClass().getName(), decorView, bigImageReportAbility.optionConfig, isNotSecure, new ApmContext(bigImageReportAbility));
            bigImageReportAbility.imageCache.put(decorView, scanner);
            // viewRef.get() may yield null, in which case nothing is registered or scheduled,
            // though the scanner stays in imageCache until destroy.
            View viewToWatch = scanner.viewRef.get();
            if (viewToWatch != null) {
                viewToWatch.getViewTreeObserver().addOnGlobalLayoutListener(scanner);
                // Removing the runnable first keeps one pending scan on the handler, run 1500 ms
                // after this callback.
                scanner.mainHandler.removeCallbacks(scanner.scanRunnable);
                scanner.mainHandler.postDelayed(scanner.scanRunnable, 1500L);
            }
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        ActivityMonitor.appendLog(monitor, activity, "onDestroyed");
        BigImageReportAbility bigImageReportAbility = BigImageReportAbility.getInstance();
        if (!bigImageReportAbility.started || activity == null || activity.getWindow() == null) {
            return;
        }
        // Null when no scanner was stored at creation, for example when the ability was not
        // started then.
        BigImageScanner remove = bigImageReportAbility.imageCache.remove(activity.getWindow().getDecorView());
        if (remove != null) {
            remove.unregisterListener();
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        ActivityMonitor.appendLog(monitor, activity, "onPaused");
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        ActivityMonitor.appendLog(monitor, activity, "onResumed");
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        ActivityMonitor.appendLog(monitor, activity, "onSaveInstanceState");
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        ActivityMonitor.appendLog(monitor, activity, "onStarted");
        int i = monitor.activityCount + 1;
        monitor.activityCount = i;
        // Foreground is logged only on the 0 to 1 transition outside a configuration change: on
        // rotation the stop sets configChanging, the count goes 1 to 0 and back to 1, and neither
        // background nor foreground is logged.
        if (i == 1 && !monitor.configChanging) {
            monitor.inForeground = true;
            ActivityMonitor.appendLog(monitor, null, "APP foreground");
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        ActivityMonitor.appendLog(monitor, activity, "onStopped");
        // Taken from the stopping activity before the count check and kept until the next stop, so
        // it also decides the next start.
        monitor.configChanging = activity.isChangingConfigurations();
        int i = monitor.activityCount - 1;
        monitor.activityCount = i;
        if (i == 0 && !monitor.configChanging) {
            monitor.inForeground = false;
            ActivityMonitor.appendLog(monitor, null, "APP background");
        }
    }
}
