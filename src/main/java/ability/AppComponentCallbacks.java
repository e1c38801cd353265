/*
 * Forwards configuration changes and memory notices from the system to ActivityMonitor.appendLog,
 * with no page given (null), one line each: the new orientation for a configuration change, and
 * the level for a trim request.
 */
package ability;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/**
 * Adds configuration and memory notices to the page log.
 */
public final class AppComponentCallbacks implements ComponentCallbacks2 {
    public final ActivityMonitor monitor;

    public AppComponentCallbacks(ActivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ActivityMonitor.appendLog(monitor, null, "onConfigurationChanged orientation:" + newConfig.orientation);
    }

    @Override
    public void onLowMemory() {
        ActivityMonitor.appendLog(monitor, null, "onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        ActivityMonitor.appendLog(monitor, null, "onTrimMemory level:" + level);
    }
}
