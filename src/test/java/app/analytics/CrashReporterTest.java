/*
 * Checks that BuglyReporter.initBugly configures the crash SDK from the build constants class. It
 * also checks that caught exceptions reach the SDK with game and device extras and produce an
 * app_exception event. The test points ReflectConstants at BuildConstants, and the @After hook
 * resets that static so other tests see no constants class.
 */
package app.analytics;

import static app.statistic.StatsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.common.common.CoreBoot;
import com.common.common.ReflectConstants;
import com.common.common.utils.DevicesUtils;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.statistic.BuglyReporter;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    /** The build's constants class, as the app's build would make it. */
    public static class BuildConstants {
        /**
         * The value expected to come back as the SDK app id.
         */
        public static final String BUGLY_ID = "bugly-app-1";
    }

    @After
    public void noConstants() {
        CoreBoot.setStatic(ReflectConstants.class, "configClass", null);
    }

    @Test
    public void buglyStartsWithItsStrategyAndPostsCaughtExceptionsWithExtras() {
        Application app = boot();
        CoreBoot.setStatic(ReflectConstants.class, "configClass", BuildConstants.class);
        // This extra is set before init, and the test expects the report to carry it as a value
        // ending in :3.
        BuglyReporter.setExtraFromGame("save_slot", "3");
        BuglyReporter.initBugly(app);
        assertEquals("bugly-app-1", CrashReport.appId);
        assertEquals(DevicesUtils.getUniqueDeviceId(), CrashReport.userId);
        assertEquals(DevicesUtils.getUniqueDeviceId(), CrashReport.strategy.deviceId);
        // Both ANR flags must be on in the strategy passed to the SDK.
        assertTrue(CrashReport.strategy.catchAnrTrace && CrashReport.strategy.recordAnrMainStack);

        BuglyReporter.reportCaughtException(new IllegalStateException("caught in shop"));
        // The newest report is the one for the exception just posted.
        Map<String, String> extras = CrashReport.reports.get(CrashReport.reports.size() - 1);
        assertTrue(extras.toString(), extras.get("save_slot").endsWith(":3"));
        assertEquals("wifi", extras.get("network"));
        assertTrue(extras.get("memory_info").contains("heap_max_size"));
        assertTrue(BuglyReporter.hasHappenedException());
        String event = awaitEvent("app_exception");
        // exception_type 1 marks a caught exception, and error_msg carries its message.
        assertTrue(event, event.contains("exception_type=1") && event.contains("error_msg=caught in shop"));
    }
}
