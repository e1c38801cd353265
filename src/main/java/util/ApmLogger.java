package util;

import android.util.Log;

import com.common.apm.Apm;
import com.common.apm.interfaces.ILogger;

/**
 * APM log lines go to the app's logger when one is set, else to logcat in debug mode.
 */
public class ApmLogger {

    public static void log(String tag, String msg, int level) {
        ILogger logger = Apm.getOptionConfig().getLogger();
        if (logger != null) {
            logger.log(tag, msg, level);
        } else if (Apm.getOptionConfig().isDebugMode()) {
            Log.println(level, tag, msg);
        }
    }
}
