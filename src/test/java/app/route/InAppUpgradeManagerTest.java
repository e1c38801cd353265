/*
 * Checks InAppUpgradeManager.checkUpgradeInfo against the online switch, the show rules, the
 * installed version code and the version the store offers. Each test boots the app at version 5
 * with the store offering 6. newLaunch resets the manager's static per-process flags and caches,
 * since Robolectric keeps static fields between tests; nextDay also moves the stored last-seen day
 * into the past, so the next check counts as a new day. check returns {hasUpgrade, close} from the
 * callback, and pref reads stored counters, with -9 meaning unset.
 */
package app.route;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.common.common.CoreBoot;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.weltaria.game.GameAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import common.onlineconfig.OnlineParams;

/** The in-app-upgrade decision: online switch, per-version day/count rules, then the store. */
@RunWith(RobolectricTestRunner.class)
public class InAppUpgradeManagerTest {
    private static final int VERSION = 5;

    @Before
    public void setUp() {
        Application app = CoreBoot.boot();
        // Sets the installed versionCode that the store's offer is compared with.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = VERSION;
        AppUpdateManager.publishVersion(VERSION + 1);
        // Resets statics before the game screen starts, so the first check of each test behaves as
        // the first in a process.
        newLaunch();
        Robolectric.buildActivity(GameAct.class).setup();
    }

    /** A new process: the per-process flags and caches start over. */
    private static void newLaunch() {
        for (String flag : new String[]{"versionChecked", "showRecorded", "providerInitialized"}) {
            CoreBoot.setStatic(InAppUpgradeManager.class, flag, false);
        }
        for (String cache : new String[]{"cachedShowResult", "cachedStageCount", "cachedCycleDay"}) {
            CoreBoot.setStatic(InAppUpgradeManager.class, cache, -1);
        }
    }

    /** The next launch comes on a later day. */
    private static void nextDay() {
        // A day in the past, so the next check sees the day change.
        SharedPreferencesUtil.getInstance().setString("upgrade_last_seen_d", "20000101");
        newLaunch();
    }

    private static int[] check() {
        // -1 marks a value the callback never set; it is read right after the call, so the
        // callback must run before checkUpgradeInfo returns.
        int[] result = {-1, -1};
        InAppUpgradeManager.checkUpgradeInfo((hasUpgrade, close) -> {
            result[0] = hasUpgrade;
            result[1] = close;
        });
        return result;
    }

    private static int pref(String key) {
        // -9 is the default for a key that was never written.
        return SharedPreferencesUtil.getInstance().getInt(key, -9);
    }

    @Test
    public void forcedUpgradeShownWhenTheStoreHasOne() {
        OnlineParams.set("ForceUpgrade", "1", "UpgradeColse", "1");
        // With the switch on and the store offering a newer version the upgrade shows, close
        // mirrors "UpgradeColse", and the show is counted and tied to version 5.
        assertArrayEquals(new int[]{1, 1}, check());
        assertEquals(1, pref("upgrade_show_count"));
        assertEquals(VERSION, pref("upgrade_show_ver"));

        // the store lists nothing newer: no upgrade, not counted
        AppUpdateManager.publishVersion(VERSION);
        newLaunch();
        // Only the current version in the store: no upgrade although the switch is on, close is
        // still 1, and the count stays 1.
        assertArrayEquals(new int[]{0, 1}, check());
        assertEquals(1, pref("upgrade_show_count"));
    }

    @Test
    public void switchOffMeansNoUpgradeAndNoCounting() {
        OnlineParams.set("ForceUpgrade", "0");
        assertArrayEquals(new int[]{0, 0}, check());
        // Switch off: both values are 0 and no shown version is recorded.
        assertEquals(-9, pref("upgrade_show_ver"));
    }

    @Test
    public void firstShowWaitsForLaunchDaysAndCount() {
        // "2_3" reads as launch day and launch count: the first show waits for day 2 and launch 3,
        // so day 1 launch 1 and day 2 launch 2 give no upgrade, and day 2 launch 3 does.
        OnlineParams.set("ForceUpgrade", "1", "upgradeFirstShow", "2_3");
        assertArrayEquals(new int[]{0, 0}, check());            // day 1, launch 1
        nextDay();
        assertArrayEquals(new int[]{0, 0}, check());            // day 2, launch 2
        assertEquals(2, InAppUpgradeManager.getCycleLaunchDay());
        newLaunch();
        assertArrayEquals(new int[]{1, 0}, check());            // day 2, launch 3
    }

    @Test
    public void nextShowsFollowTheirRuleByShowCount() {
        // The next-show rules are separated by ';' and chosen by how many shows happened: after
        // one show "1_2" applies, after two "2_1", each as days since the show and launches since
        // it.
        OnlineParams.set("ForceUpgrade", "1", "upgradeFirstShow", "1_1", "upgradeNextShow", "1_2;2_1");
        assertArrayEquals(new int[]{1, 0}, check());            // first show on day 1
        newLaunch();
        assertArrayEquals(new int[]{0, 0}, check());            // same day: gap 0 < 1
        nextDay();
        assertArrayEquals(new int[]{1, 0}, check());            // day 2: gap 1, 2 launches since the show
        // The count rises only on launches that show the upgrade.
        assertEquals(2, pref("upgrade_show_count"));
        nextDay();
        assertArrayEquals(new int[]{0, 0}, check());            // rule 2 (2_1): gap 1 < 2
        nextDay();
        assertArrayEquals(new int[]{1, 0}, check());            // gap 2
        assertEquals(3, pref("upgrade_show_count"));
    }
}
