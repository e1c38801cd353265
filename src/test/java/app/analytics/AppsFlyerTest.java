/*
 * Checks the attribution path, in which AttributeReporter.init starts the AppsFlyer layer. Events
 * from StatisticHelper and from the AppsFlyerProvider route reach the library object, whose
 * loggedEvents and loggedValues lists share indexes per call. startFresh clears both singletons so
 * each test gets a new library object. The three tests cover an immediate start, a start held
 * until manualStartLogSession, and a held start in the zh-CN locale that begins after 240 seconds
 * of main-looper time.
 */
package app.analytics;

import static app.statistic.StatsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.common.common.CoreBoot;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.statistic.af.AppsFlyerProvider;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.statistic.AttributeReporter;
import app.statistic.StatisticHelper;
import router.ProviderRouter;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest {

    private AppsFlyerLib startFresh(Application app) {
        // The tracker is cleared before the library so that init builds its state on the new
        // library instance.
        CoreBoot.setStatic(AppsFlyerTracker.class, "instance", null);
        CoreBoot.setStatic(AppsFlyerLib.class, "instance", null);
        return AppsFlyerLib.getInstance();
    }

    /**
     * Counts exact name matches, which lets a test prove an event was logged once and not
     * repeated.
     */
    private static int count(List<String> events, String name) {
        return (int) events.stream().filter(name::equals).count();
    }

    @Test
    public void initEventRevenueDayStartAndTimeLevel() {
        Application app = boot();
        // A revenue_proportion of 0.5 scales reported revenue, so 9.99 is expected to reach the
        // library as 9.99 × 0.5 = 4.995.
        onlineParams(app, "revenue_proportion", "0.5", "report_af_event_state", "1");
        AppsFlyerLib af = startFresh(app);
        AttributeReporter.init(app, false);
        // the dev key is hidden, so the SDK has none: it does not start, and the tracker reports the failure
        assertTrue(!af.started && !af.waitForCustomerUserId);
        assertTrue(af.customerUserId.contains("|"));
        assertTrue(awaitEvent("af_callback").contains("status=fail"));
        assertTrue(event("af_callback").contains("type=track_init"));
        // The id is saved asynchronously, so the test polls until the preference holds a non-empty
        // value.
        await("AF id", () -> !SharedPreferencesUtil.getInstance().getString(app, "APPSFLY_ID", "").isEmpty());

        StatisticHelper.trackWithFlag("tutorial_done", map("step", 4), true, 3);
        // This is the first event logged after init, so its name and params sit at index 0 of both
        // lists.
        assertEquals("tutorial_done", af.loggedEvents.get(0));
        assertEquals(4, af.loggedValues.get(0).get("step"));
        await("send_event callback", () -> backEnd().stream().anyMatch(l -> l.contains("name=tutorial_done") && l.contains("status=fail")));

        AppsFlyerProvider provider = ProviderRouter.getInstance().getProvider(AppsFlyerProvider.class);
        provider.onEventRevenue(app, 9.99f, "order-7", "EUR", "google_play");
        Map<String, Object> revenue = af.loggedValues.get(af.loggedEvents.indexOf("in_app_purchase"));
        assertEquals(9.99f * 0.5f, (Float) revenue.get("af_revenue"), 0.0001f);
        assertEquals("EUR", revenue.get("af_currency"));
        assertEquals("order-7", revenue.get("af_content_id"));
        assertEquals("google_play", revenue.get("af_content_type"));

        StatisticHelper.initStorage(app);
        // initStorage runs twice, yet day_1_start must be logged only once, and it must also reach
        // Firebase.
        StatisticHelper.initStorage(app);
        assertEquals(1, count(af.loggedEvents, "day_1_start"));
        assertTrue(FirebaseAnalytics.getInstance(app).loggedEvents.contains("day_1_start"));

        StatisticHelper.reportAppRunLevel(3);
        // Run level 3 logs af_level_achieved with af_level 3 and a separate time_level_3 event.
        assertEquals(3, af.loggedValues.get(af.loggedEvents.indexOf("af_level_achieved")).get("af_level"));
        assertTrue(af.loggedEvents.contains("time_level_3"));
    }

    @Test
    public void delayedInitHoldsReportsUntilTheSessionStarts() {
        Application app = boot();
        AppsFlyerLib af = startFresh(app);
        // Passing true holds the session: the library waits for a customer user id and reports are
        // queued.
        AttributeReporter.init(app, true);
        assertTrue(!af.started && af.waitForCustomerUserId);
        AppsFlyerProvider provider = ProviderRouter.getInstance().getProvider(AppsFlyerProvider.class);
        provider.onEventRevenue(app, 1f, "order-8", "USD", "google_play");
        StatisticHelper.initStorage(app);
        // While the session is held, neither the revenue nor the day start reaches the library.
        assertFalse(af.loggedEvents.contains("in_app_purchase"));
        assertFalse(af.loggedEvents.contains("day_1_start"));

        provider.manualStartLogSession();
        assertFalse(af.waitForCustomerUserId);
        // Starting the session releases the held day_1_start exactly once.
        assertEquals(1, count(af.loggedEvents, "day_1_start"));
        provider.onEventRevenue(app, 1f, "order-9", "USD", "google_play");
        // No revenue_proportion is set here, so a revenue of 1.0 is reported as 0.7. indexOf
        // returns the first in_app_purchase logged.
        assertEquals(0.7f, (Float) af.loggedValues.get(af.loggedEvents.indexOf("in_app_purchase")).get("af_revenue"), 0.0001f);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void delayedInitInChinaStartsTheReportsAfterFourMinutes() {
        Application app = boot();
        AppsFlyerLib af = startFresh(app);
        AttributeReporter.init(app, true);
        StatisticHelper.initStorage(app);
        assertFalse(af.loggedEvents.contains("day_1_start"));

        // 240 seconds of simulated main-looper time is the four minutes after which the held
        // reports start in this locale.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(240));
        assertEquals(1, count(af.loggedEvents, "day_1_start"));
        ProviderRouter.getInstance().getProvider(AppsFlyerProvider.class).onEventRevenue(app, 1f, "order-10", "USD", "google_play");
        assertTrue(af.loggedEvents.contains("in_app_purchase"));
    }
}
