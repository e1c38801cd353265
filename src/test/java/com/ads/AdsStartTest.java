/*
 * Checks that starting the game screen, which starts the ads from the shipped settings, builds the
 * request manager's slot controllers, starts the Vungle and Fyber SDKs, and loads the interstitial
 * and video slots. It also checks that the game hears their eCPM and the video button status
 * through its callback text. The ad singletons are cleared in setUp, and then startGame() triggers
 * everything the assertions poll for.
 */
package com.ads;

import static com.ads.AdsTestSupport.callbacks;
import static com.ads.AdsTestSupport.startGame;
import static com.ads.AdsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ads.adapters.FyberInitManager;
import com.ads.adapters.VungleSdkManager;
import com.ads.controllers.AdSlotController;
import com.ads.controllers.BannerAdController;
import com.ads.controllers.WaterfallAdController;
import com.jh.sdk.AdsRequestManager;
import com.weltaria.game.GameAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsStartTest {

    @Before
    public void setUp() {
        // Clearing the singleton instances makes getInstance() below build new objects from this
        // test's start, not reuse controllers from an earlier test.
        AdsTestSupport.boot();
    }

    @Test
    public void startReadsSettingsCreatesControllersAndLoads() {
        GameAct act = startGame();
        AdsRequestManager manager = AdsRequestManager.getInstance();
        assertEquals(4, manager.getControllers().size());
        assertTrue(manager.getController("BANNER") instanceof BannerAdController);
        assertTrue(manager.getController("INTERSTITAL") instanceof WaterfallAdController);
        assertTrue(manager.isRequestAds("VIDEO"));
        // the Vungle start-up class ran at start
        assertTrue(waitFor(() -> VungleSdkManager.getInstance().isInit(), 5));
        AdSlotController inter = manager.getController("INTERSTITAL");
        AdSlotController video = manager.getController("VIDEO");
        // waitFor idles the main looper in 100 ms steps for up to 20 s of wall time, so both
        // main-thread and background load work get to finish.
        assertTrue(waitFor(() -> inter.isLoaded() && video.isLoaded(), 20));
        // Fyber is checked without a wait of its own, only once both loads are done.
        assertTrue(FyberInitManager.getInstance().isInit());
        // eCPM of the loaded interstitial and video reach the game, and the video button turns on
        assertTrue(waitFor(() -> callbacks(act).contains("\"adzType\":1") && callbacks(act).contains("\"ecpm\":0.8"), 5));
        // The assertion message is the whole callback text, so a failure shows every "cd <code>
        // <json>" line the game received.
        assertTrue(callbacks(act), callbacks(act).contains("cd 66 {\"status\":1}"));
    }
}
