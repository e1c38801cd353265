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
        CoreBoot.setStatic(AdsRequestManager.class, "instance", null);
        AdsRequestManager.getInstance().start(act, "{\"slots\":[" + slotJson + "]}");
        return act;
    }

    static boolean loaded(String adzCode) {
        return AdsRequestManager.getInstance().getController(adzCode).isLoaded();
    }

    /** Waits for the slot to hold an ad, then lets its bid round end (win notice) before a show. */
    static boolean ready(String adzCode, long seconds) {
        boolean loaded = AdsTestSupport.waitFor(() -> loaded(adzCode), seconds);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return loaded && loaded(adzCode);
    }
}
