/*
 * Checks parts of the start-up that CoreBoot.boot runs through UserAppHelper: that initialize
 * reaches its last step, how the launch counter counts and stores, reading online settings shipped
 * with the app, and how the app type changes where play times are read. Each test boots anew
 * first.
 */
package com.common.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.common.utils.AppLaunchTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import app.route.DeviceTierHelper;
import common.onlineconfig.ConfigSuccessListener;
import common.onlineconfig.OnlineConfig;

@RunWith(RobolectricTestRunner.class)
public class UserAppHelperTest {

    @Before
    public void setUp() {
        CoreBoot.boot();
    }

    @Test
    public void initializeRunsWhole() {
        // the last step of initialize() ran: the device got its tier
        assertFalse(DeviceTierHelper.getHitTiersDesc().isEmpty());
    }

    @Test
    public void recordLaunchCountsAndPersists() {
        // Two records in one process give a count of 2, while isFirstLaunch still holds.
        AppLaunchTracker.getInstance().recordLaunch(UserAppHelper.getApplication());
        AppLaunchTracker.getInstance().recordLaunch(UserAppHelper.getApplication());
        assertEquals(2, AppLaunchTracker.getInstance().getLaunchCount());
        assertTrue(AppLaunchTracker.getInstance().isFirstLaunch());

        // a new start reads the stored count
        CoreBoot.setStatic(AppLaunchTracker.class, "instance", null);
        assertEquals(2, AppLaunchTracker.getInstance().getLaunchCount());
    }

    @Test
    public void onlineParameterFromShippedSettings() {
        assertTrue(OnlineConfig.isReady());
        assertEquals("60", ConfigCenter.getOnlineConfigParams("device_performance_collect_period"));
        // A key that is not set gives the empty string, not null.
        assertEquals("", ConfigCenter.getOnlineConfigParams("no_such_key"));

        // a listener added later hears the next taking-in of the settings
        AtomicBoolean heard = new AtomicBoolean();
        OnlineConfig.addConfigSuccessListener(new ConfigSuccessListener() {
            @Override
            public void onConfigSuccess() {
                heard.set(true);
                // The listener removes itself once heard, so it answers a single taking-in only.
                OnlineConfig.removeConfigSuccessListener(this);
            }
        });
        // heard is checked right after this call, so the listener must run before init returns.
        OnlineConfig.init(UserAppHelper.getApplication());
        assertTrue(heard.get());
    }

    @Test
    public void appTypeComparesWithItsName() {
        // C_GAME_APP (the default) reads play times from the legacy store
        UserAppHelper.getApplication().getSharedPreferences(UserAppHelper.getApplication().getPackageName() + "_preferences", 0)
                .edit().putInt("user_playTimes", 7).commit();
        assertEquals(7, AppLaunchTracker.getPlayTimes(UserAppHelper.getApplication()));

        // any other type keeps its own count
        UserAppHelper.setAppType(AppType.U3D_GAME_APP);
        // 1 rather than 7: for U3D_GAME_APP the stored legacy value is not read.
        assertEquals(1, AppLaunchTracker.getPlayTimes(UserAppHelper.getApplication()));
    }
}
