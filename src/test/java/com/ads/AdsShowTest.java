/*
 * Runs the game activity against fake ad servers and checks each format end to end. The cases are
 * banner show, click and hide; a banner slot whose platforms all have percent 0; interstitial
 * show, close and interval; cooldown rules re-read on restart; rewarded video; splash with a
 * native banner fallback; and a waterfall falling to its second group. Each test waits for its
 * slot to load, calls AdsManager, then counts messages of a given kind the game received or looks
 * for the ad view in the content tree.
 */
package com.ads;

import static com.ads.AdsTestSupport.count;
import static com.ads.AdsTestSupport.find;
import static com.ads.AdsTestSupport.reported;
import static com.ads.AdsTestSupport.startGame;
import static com.ads.AdsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.adv.core.AdsManager;
import com.fyber.inneractive.sdk.external.FyberAdServer;
import com.jh.sdk.AdsRequestManager;
import com.jh.view.NativeRenderView;
import com.vungle.ads.VungleAdServer;
import com.vungle.ads.VungleBannerView;
import com.weltaria.game.GameAct;

import common.onlineconfig.OnlineParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game shows each format through AdsManager and hears the results through its callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsShowTest {

    @Before
    public void setUp() {
        AdsTestSupport.boot();
    }

    private static boolean loaded(String adzCode) {
        return AdsRequestManager.getInstance().getController(adzCode).isLoaded();
    }

    @Test
    public void bannerShowsReportsClickAndCloses() {
        GameAct act = startGame();
        assertTrue(waitFor(() -> loaded("BANNER"), 20));
        AdsManager.getInstance().showBanner("BANNER");
        View content = act.findViewById(android.R.id.content);
        assertTrue(waitFor(() -> find(content, VungleBannerView.class) != null, 5));
        // Clicking the banner view must produce exactly one message of kind 71 for adzType 0.
        find(content, VungleBannerView.class).performClick();
        assertTrue(waitFor(() -> count(act, "71", "\"adzType\":0") == 1, 5));
        AdsManager.getInstance().hideBanner("BANNER");
        // Hiding removes the banner view from the tree at once, so no wait is needed.
        assertNull(find(content, VungleBannerView.class));
    }

    @Test
    public void bannerLoadsWhenItsPlatformsAllHavePercentZero() {
        GameAct act = startGame();
        // Percent 0 on every platform must not stop the slot from loading.
        AdsRequestManager.getInstance().start(act, "{\"slots\":[{\"adzCode\":\"ZERO\",\"adzId\":\"ZERO\",\"adzType\":0,"
                + "\"skipOutTime\":10,\"reqOutTime\":30,\"adPlatDistribConfigs\":["
                + "{\"platId\":111,\"priority\":1,\"percent\":0,\"price\":0.5,\"adIdVals\":\"v,ZERO_A\"},"
                + "{\"platId\":196,\"priority\":1,\"percent\":0,\"price\":0.4,\"adIdVals\":\"v,ZERO_B\"}]}]}");
        assertTrue(waitFor(() -> loaded("ZERO"), 20));
    }

    @Test
    public void interstitialShowsClosesAndIntervalHoldsTheNext() {
        GameAct act = startGame();
        assertTrue(waitFor(() -> loaded("INTERSTITAL"), 20));
        AdsManager.getInstance().showInterstitial("INTERSTITAL");
        assertTrue(waitFor(() -> count(act, "64", "\"result\":1") == 1, 5));
        // the ad runs its time, then the user closes it
        assertTrue(waitFor(() -> count(act, "65", "{") == 1, 20));
        assertTrue(waitFor(() -> loaded("INTERSTITAL"), 20));
        // loaded again, but the settings' 30 s interval keeps the next one back
        AdsManager.getInstance().showInterstitial("INTERSTITAL");
        // The refused second show adds one result 0, while the count of result 1 stays at 1.
        assertEquals(1, count(act, "64", "\"result\":0"));
        assertEquals(1, count(act, "64", "\"result\":1"));
    }

    @Test
    public void changedCooldownRulesSetTheIntervalAtTheNextStart() {
        // a base cooldown of 40 s, then of 50 s, for every user from the first day
        String rules = "{\"completePlayCount\":20,\"installDay\":[{\"day\":0,\"time\":%d}],\"action\":[],"
                + "\"cdTime\":[{\"score\":0,\"time\":0}],\"decayRate\":1}";
        // The config is a template in which %d sets the base time for install day 0, first 40 and
        // later 50.
        OnlineParams.set("ad_insert_diffuser_switch", "1", "ad_insert_diffuser_config", String.format(rules, 40));
        GameAct act = startGame();
        assertTrue(waitFor(() -> reported("ad_cooldown", "cooldown_seconds=40"), 5));
        OnlineParams.set("ad_insert_diffuser_switch", "1", "ad_insert_diffuser_config", String.format(rules, 50));
        // Starting again, even with no slots, re-reads the online rules and reports the new
        // cooldown.
        AdsRequestManager.getInstance().start(act, "{\"slots\":[]}");
        assertTrue(waitFor(() -> reported("ad_cooldown", "cooldown_seconds=50"), 5));
    }

    @Test
    public void rewardedVideoPlaysAndRewards() {
        GameAct act = startGame();
        assertTrue(waitFor(() -> loaded("VIDEO"), 20));
        // isVideoReady must agree with the controller's loaded state before the show.
        assertTrue(AdsManager.getInstance().isVideoReady("VIDEO"));
        AdsManager.getInstance().showVideo("VIDEO", 7);
        assertTrue(waitFor(() -> count(act, "67", "\"result\":1") == 1, 20));
        // The flag passed to showVideo comes back in the result message.
        assertEquals(1, count(act, "67", "\"videoFlag\":7"));
    }

    @Test
    public void splashPlaysAndNativeBannerShows() {
        // the first banner platform has no ad, so the banner slot serves its native banner
        VungleAdServer.units.setFill("BANNER_A", VungleAdServer.NO_FILL);
        GameAct act = startGame();
        assertTrue(waitFor(() -> loaded("SPLASH") && loaded("BANNER"), 30));
        AdsManager.getInstance().showSplash("SPLASH");
        // Showing the splash uses up its ad, so the slot reads as not loaded until it reloads.
        assertTrue(waitFor(() -> !loaded("SPLASH"), 5));
        // after the splash closes its slot loads the next one
        assertTrue(waitFor(() -> loaded("SPLASH"), 30));
        AdsManager.getInstance().showBanner("BANNER");
        View content = act.findViewById(android.R.id.content);
        assertTrue(waitFor(() -> find(content, NativeRenderView.class) != null, 5));
        // A TextView inside the native view holds the title of the ad from the fallback unit.
        TextView title = find(find(content, NativeRenderView.class), TextView.class);
        assertNotNull(title);
        assertEquals("Ad NATIVE_BANNER_B", title.getText().toString());
    }

    @Test
    public void waterfallFallsToTheNextPlatform() {
        FyberAdServer.setFill("SPOT_A", FyberAdServer.NO_FILL);
        GameAct act = startGame();
        assertTrue(waitFor(() -> loaded("VIDEO"), 30));
        // group 1 (price 1.2) failed; group 2 (0.9) is the one loaded
        assertTrue(waitFor(() -> count(act, "69", "\"ecpm\":0.9") == 1, 5));
        assertEquals(0, count(act, "69", "\"ecpm\":1.2"));
    }
}
