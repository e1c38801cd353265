/*
 * Runs the splash WelcomeAct through a first start: privacy dialog, runtime permission request,
 * GDPR step, then GameAct. The @Before method resets state that outlives a test: it boots CoreBoot
 * and sets SentryInitTask's two static flags to false so Sentry starts again. It also registers
 * permission infos, with the external-storage ones marked dangerous, so those need a runtime
 * grant. Tests move the main looper clock with idleFor so delayed steps run, and check log lines
 * through ShadowLog from a chosen index. The refusal test catches System.exit with a temporary
 * SecurityManager.
 */
package com.weltaria.common.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import app.privacy.PrivacyChecker;
import com.common.common.CoreBoot;
import com.common.common.UserAppHelper;
import com.common.common.act.v2.ActivityHelper;
import com.common.route.privacy.GDPRProvider;
import com.weltaria.game.GameAct;

import com.lorlatra.common.tasks.SentryInitTask;
import router.ProviderRouter;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActTest {

    /**
     * Entries are matched as "tag: msg"; passing the log size taken before an action limits the
     * search to lines written after it.
     */
    private static boolean logged(String text, int fromLog) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        return logs.subList(fromLog, logs.size()).stream().anyMatch(l -> (l.tag + ": " + l.msg).contains(text));
    }

    private static void idle(int ms) {
        // Advances the looper clock by ms and runs every task that becomes due; idle(0) runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Before
    public void firstStartOnADeviceThatKnowsItsPermissions() throws Exception {
        // Statics outlive one test in Robolectric's sandbox; each test is a first start.
        CoreBoot.boot();
        // The flags are private statics, so they are reached by reflection; setBoolean(null, …)
        // targets the static field.
        for (String flag : new String[]{"isAlreadyInitSDK", "isDelayInitSDK"}) {
            Field f = SentryInitTask.class.getDeclaredField(flag);
            f.setAccessible(true);
            f.setBoolean(null, false);
        }
        for (String name : new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            // Storage permissions are dangerous and need a runtime request; internet and network
            // state are normal.
            info.protectionLevel = name.endsWith("EXTERNAL_STORAGE") ? PermissionInfo.PROTECTION_DANGEROUS : PermissionInfo.PROTECTION_NORMAL;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
        }
    }

    @Test
    public void agreeingLeadsThroughPermissionsAndGdprToTheGame() {
        WelcomeAct act = Robolectric.buildActivity(WelcomeAct.class).setup().get();
        // ActivityHelper must already track the splash as the current activity.
        assertSame(act, ActivityHelper.getInstance().getCurrentActivity());
        // Log size before agreeing, so the Sentry check only sees lines written after privacy is
        // accepted.
        int beforeAgreeing = ShadowLog.getLogs().size();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(PrivacyChecker.isAllowed());
        assertTrue(logged("SentryManager: started", beforeAgreeing)); // run again after privacy

        PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        assertNotNull(asked);
        shadowOf(act).getNextStartedActivity(); // the system's permission screen
        // Grants every requested permission, one result per requested name.
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertNull(shadowOf(act).getNextStartedActivity()); // GDPR comes after a delay

        // 2000 ms covers the delay before the GDPR step and its start of GameAct.
        idle(2000);
        // Searches the whole log for the GDPR step's line for a user outside the EU.
        assertTrue(logged("不是欧盟用户", 0));
        assertEquals(GameAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // Starting GameAct also finishes the splash.
        assertTrue(act.isFinishing());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEeaTheConsentGivenOnTheSplashIsTheOneUmpKeeps() {
        WelcomeAct act = Robolectric.buildActivity(WelcomeAct.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        shadowOf(act).getNextStartedActivity(); // the system's permission screen
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        GDPRProvider gdpr = ProviderRouter.getInstance().getProvider(GDPRProvider.class);
        assertFalse(gdpr.isAllowShowPersonalAds(act)); // not yet asked

        idle(2000);
        // The consent dialog appears only after the same delay.
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Consent", consent.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(logged("用户选择同意协议内容", 0));
        // After consent, GDPRProvider allows personal ads for this activity.
        assertTrue(gdpr.isAllowShowPersonalAds(act));
        assertEquals(GameAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingPrivacyFinishesTheSplashAndExits() {
        WelcomeAct act = Robolectric.buildActivity(WelcomeAct.class).setup().get();
        // Refusing privacy posts the exit; nothing runs until the looper is idled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The manager is installed before idling, so the exit runs under it: checkExit turns
        // System.exit into a SecurityException, and checkPermission allows everything else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            idle(0);
            // Reached only if idling returned without an exit attempt.
            fail("the app did not exit");
        } catch (SecurityException expected) {
            assertTrue(act.isFinishing());
            assertFalse(PrivacyChecker.isAllowed());
        } finally {
            // Removes the manager and clears the exiting state so later tests can run normally.
            System.setSecurityManager(null);
            UserAppHelper.getInstance().clearExiting();
        }
    }
}
