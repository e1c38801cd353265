package apm;

import com.common.common.utils.DevLog;
import com.common.route.statistic.bugly.BuglyProvider;

import java.util.Map;

/**
 * For crash providers built on a third-party SDK (no APM of their own): they support no APM, and
 * the active events they are given are left to the APM provider, which gets the same events.
 */
public class ApmHelper {

    public static boolean isSupported(BuglyProvider provider) {
        return false;
    }

    public static void reportEvent(BuglyProvider provider, String eventName, Map<String, Object> params) {
        DevLog.logDebugTagged("COM-ApmHelper", provider.getClass().getSimpleName() + " has no APM, " + eventName + " left to the APM provider");
    }
}
