package com.ads.max;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ads.AdsTestSupport;
import com.ads.adapters.LevelPlaySdkManager;
import com.ads.adapters.MaxSdkManager;
import com.applovin.sdk.AppLovinAdServer;
import com.common.common.CoreBoot;
import com.jh.report.BiddingReportManager;
import com.jh.sdk.AdsRequestManager;
import com.unity3d.mediation.LevelPlayAdServer;
import com.weltaria.game.GameAct;

import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The game's screen with the ads started from the test's settings (one slot each), on fresh MAX
 * and LevelPlay singletons and empty ad servers.
 */
final class MaxTestSupport {

    static void boot() {
        AdsTestSupport.boot();
        for (Class<?> type : new Class<?>[]{MaxSdkManager.class, LevelPlaySdkManager.class, BiddingReportManager.class}) {
            CoreBoot.setStatic(type, "instance", null);
        }
        AppLovinAdServer.clear();
        LevelPlayAdServer.clear();
    }

    /** Starts the game, then the ads of this one slot in place of the shipped ones. */
    static GameAct startGame(String slotJson) {
        GameAct act = AdsTestSupport.startGame();
        com.common.common.TestUserApp.dropAds();
        AdsRequestManager.getInstance().start(act, "{\"slots\":[" + slotJson + "]}");
        return act;
    }

    /** How many ad revenue reports of this value reached attribution (the AppsFlyer stand-in). */
    static int revenueReports(String value) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyerStandIn")) {
            if (item.msg.contains("ad_revenue") && item.msg.contains("af_revenue=" + value)) {
                n++;
            }
        }
        return n;
    }

    static boolean loaded(String adzCode) {
        return AdsRequestManager.getInstance().getController(adzCode).isLoaded();
    }

    /**
     * Waits until the slot holds an ad steadily: a C2S slot reads loaded already while its bid
     * round (on a worker thread) is still open, and not while the winner loads again.
     */
    static boolean ready(String adzCode, long seconds) {
        long end = System.currentTimeMillis() + seconds * 1000;
        for (int steady = 0; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            steady = loaded(adzCode) ? steady + 1 : 0;
            if (steady == 15) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
