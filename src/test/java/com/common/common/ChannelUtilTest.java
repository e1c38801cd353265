/*
 * Checks how the channel is chosen from the UMENG_CHANNEL manifest value: a plain name, a weighted
 * list, an unweighted list, all-zero weights, and a test-mode file that forces one channel.
 * bootWithChannel writes the meta-data into Robolectric's package info and then boots the core, so
 * each test's value is in place before boot runs.
 */
package com.common.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Environment;

import com.common.common.utils.ChannelUtil;
import com.common.common.utils.DevLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest {

    private void bootWithChannel(String umengChannel) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("UMENG_CHANNEL", umengChannel);
        // Replaces the application's meta-data in the shadow package manager before CoreBoot.boot,
        // so the boot sees this channel value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        CoreBoot.boot();
    }

    @Test
    public void plainChannelFromManifest() {
        bootWithChannel("oppo");
        assertEquals("oppo", ChannelUtil.getInstance().getChannel());
        assertEquals("oppo", ChannelUtil.getInstance().getBaseChannel());
        assertEquals("oppo", UserAppHelper.getChannel());
    }

    @Test
    public void weightedChannelPicksByWeight() {
        // weight 0 is never picked
        bootWithChannel("huawei:0|vivo:5");
        assertEquals("vivo", ChannelUtil.getInstance().getChannel());
        // In both weighted lists of this file vivo is the second entry, and the stored id is 1.
        assertEquals(1, ChannelUtil.getInstance().getStoredChannelId());
        // the pick is kept for later starts
        bootWithChannel("huawei:5|vivo:0");
        // The weights now favour huawei, yet vivo comes back, so the second boot used the stored
        // pick instead of drawing again.
        assertEquals("vivo", ChannelUtil.getInstance().getChannel());
    }

    @Test
    public void unweightedListPicksOneOfThem() {
        bootWithChannel("huawei|vivo");
        String channel = ChannelUtil.getInstance().getChannel();
        // The message argument shows the picked channel when it is neither name.
        assertTrue(channel, channel.equals("huawei") || channel.equals("vivo"));
        assertTrue(ChannelUtil.getInstance().hasMultipleChannels());
    }

    @Test
    public void allZeroWeightsGiveNoChannel() {
        bootWithChannel("huawei:0|vivo:0");
        // With every weight at 0 nothing can be drawn, and the channel is the empty string rather
        // than null.
        assertEquals("", ChannelUtil.getInstance().getChannel());
    }

    @Test
    public void testModeFileSwitchesDebugAndForcesChannel() throws Exception {
        bootWithChannel("huawei:1|vivo:0");
        Application app = RuntimeEnvironment.getApplication();
        File tools = new File(Environment.getExternalStorageDirectory(), "APP_TOOLS");
        tools.mkdirs();
        // The marker name is the resolved app name plus _CommonTestModel; the second file adds the
        // _vivo suffix to name the channel to force.
        String base = DateUtil_appName(app) + "_CommonTestModel";
        new File(tools, base).createNewFile();
        new File(tools, base + "_vivo").createNewFile();

        DevLog.refreshDebugFlag(app);
        assertTrue(DevLog.isDebugEnabled());
        // init runs again after the debug flag is refreshed; without the marker files the weights
        // 1 and 0 would pick huawei.
        ChannelUtil.getInstance().init(app);
        assertEquals("vivo", ChannelUtil.getInstance().getChannel());
        assertEquals(1, ChannelUtil.getInstance().getStoredChannelId());
    }

    private static String DateUtil_appName(Application app) {
        // Uses the current app type's name, which bootWithChannel left at C_GAME_APP through
        // CoreBoot.boot.
        return com.common.common.utils.DateUtil.resolveAppName(MarketConfig.currentAppType.name, app);
    }
}
