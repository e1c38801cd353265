/*
 * Runs each MAX and LevelPlay format end to end. Each test tells the ad server what a unit returns
 * (network, placement, revenue, and optionally a delay), then starts the game with one slot's
 * JSON. It waits until the slot is ready, shows the ad through AdsManager, and counts the game's
 * numbered callbacks: 69 with eCPM, 64/65 shown and closed, 67 video result. It also checks the
 * statistics log. Each slot prefix below is an unfinished JSON object that a test completes with
 * its platform list and closing brace.
 */
package com.ads.max;

import static com.ads.AdsTestSupport.count;
import static com.ads.AdsTestSupport.find;
import static com.ads.AdsTestSupport.reported;
import static com.ads.AdsTestSupport.waitFor;
import static com.ads.max.MaxTestSupport.ready;
import static com.ads.max.MaxTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.adv.core.AdsManager;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinAdServer;
import com.unity3d.mediation.LevelPlayAdServer;
import com.weltaria.game.GameAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each MAX / LevelPlay format from the game's AdsManager call through the SDK stand-in to the
 * game's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxAdsTest {

    @Before
    public void setUp() {
        // Resets the framework and ad singletons before each test, so that one test's slots and
        // loaded ads never reach another.
        MaxTestSupport.boot();
    }

    /**
     * Ends with a comma and no closing brace: each banner test appends either adPlatDistribConfigs
     * or bidPlatVirIds and then "}".
     */
    private static final String BANNER = "{\"adzCode\":\"MAXB\",\"adzId\":\"b\",\"adzType\":0,\"skipOutTime\":10,\"reqOutTime\":30,"
            + "\"bidTimeOut\":2,\"banCloseTime\":5,\"bidAdvanceTime\":10,";

    @Test
    public void bannerWaterfallShowsAndReportsRevenue() {
        // The arguments are the unit, the network name, the placement and the revenue MAX pays.
        // The game later gets 0.0031, not the platform price of 0.002 written in the slot.
        AppLovinAdServer.setUp("unit-b", "AppLovin", "unit-b-placement", 0.0031);
        GameAct act = startGame(BANNER + "\"adPlatDistribConfigs\":[{\"platId\":760,\"priority\":1,\"percent\":1,"
                + "\"price\":0.002,\"adIdVals\":\"unit-b\"}]}");
        assertTrue(ready("MAXB", 30));
        AdsManager.getInstance().showBanner("MAXB");
        View content = act.findViewById(android.R.id.content);
        assertTrue(waitFor(() -> find(content, MaxAdView.class) != null, 5));
        // the request and the show reach the statistics, the show with the network and placement MAX chose
        assertTrue(waitFor(() -> reported("ad_request", "adzCode=MAXB") && reported("ad_show", "networkName=AppLovin")
                && reported("ad_show", "networkPlacement=unit-b-placement"), 5));
        // the banner's revenue reaches the game 2 s after MAX pays it
        assertTrue(waitFor(() -> count(act, "69", "\"ecpm\":0.0031") == 1, 10));
    }

    @Test
    public void bannerBidShowsAndReportsRevenue() {
        AppLovinAdServer.setUp("unit-bb", "AppLovin Exchange", "x-7", 0.0045);
        // Bidding through platform 859 with a floor of 0.001: the unit's revenue of 0.0045 is
        // above the floor, so the ad fills and 0.0045 reaches the game.
        GameAct act = startGame(BANNER + "\"bidPlatVirIds\":[{\"platformId\":859,\"adIdVals\":\"unit-bb\",\"floorPrice\":0.001}]}");
        assertTrue(ready("MAXB", 30));
        AdsManager.getInstance().showBanner("MAXB");
        assertTrue(waitFor(() -> count(act, "69", "\"ecpm\":0.0045") == 1, 10));
    }

    private static final String INTER = "{\"adzCode\":\"MAXI\",\"adzId\":\"i\",\"adzType\":1,\"skipOutTime\":30,\"reqOutTime\":120,"
            + "\"reqInterTime\":5,\"bidTimeOut\":2,";

    /**
     * The 69 count is taken before the show, so that revenue callbacks sent while loading are not
     * credited to it. The show itself must add exactly one.
     */
    private static void showsAndCloses(GameAct act, String revenue) {
        assertTrue(ready("MAXI", 60));
        int before = count(act, "69", "\"ecpm\":" + revenue);
        AdsManager.getInstance().showInterstitial("MAXI");
        // "{" matches any 65 callback, so this waits for exactly one close, whatever its JSON.
        assertTrue(waitFor(() -> count(act, "64", "\"result\":1") == 1 && count(act, "65", "{") == 1, 10));
        // the shown ad's revenue reached the game
        assertEquals(before + 1, count(act, "69", "\"ecpm\":" + revenue));
    }

    @Test
    public void interstitialBidReusesTheAdThatCameAfterItsTimeOut() {
        // every load answers after the 2 s bid time-out: only the ad parked at the time-out can fill
        AppLovinAdServer.setUp("unit-ic", "AppLovin", "unit-ic", 0.0052);
        AppLovinAdServer.setDelay("unit-ic", 3000);
        GameAct act = startGame(INTER + "\"bidPlatVirIds\":[{\"platformId\":859,\"adIdVals\":\"unit-ic\"}]}");
        showsAndCloses(act, "0.0052");
    }

    @Test
    public void interstitialWaterfallShows() {
        AppLovinAdServer.setUp("unit-iw", "AppLovin", "unit-iw", 0.004);
        // The slot's platform price is 0.003, but the revenue the game must hear is the 0.004 the
        // server pays.
        GameAct act = startGame(INTER + "\"controller\":\"repeat\",\"adPlatDistribConfigs\":[{\"platId\":760,"
                + "\"priority\":1,\"percent\":1,\"price\":0.003,\"adIdVals\":\"unit-iw\"}]}");
        showsAndCloses(act, "0.004");
    }

    private static final String VIDEO = "{\"adzCode\":\"MAXV\",\"adzId\":\"v\",\"adzType\":4,\"skipOutTime\":30,\"reqOutTime\":120,"
            + "\"reqInterTime\":5,\"bidTimeOut\":2,";

    private static void playsAndRewards(GameAct act, String revenue) {
        assertTrue(ready("MAXV", 60));
        int before = count(act, "69", "\"ecpm\":" + revenue);
        // Flag 3 is passed with the show. Only a 67 with result 1 counts as a rewarded play.
        AdsManager.getInstance().showVideo("MAXV", 3);
        assertTrue(waitFor(() -> count(act, "67", "\"result\":1") == 1, 10));
        assertEquals(before + 1, count(act, "69", "\"ecpm\":" + revenue));
    }

    @Test
    public void rewardedRewardsAndReportsRevenue() {
        AppLovinAdServer.setUp("unit-v", "AppLovin", "unit-v", 0.006);
        GameAct act = startGame(VIDEO + "\"bidPlatVirIds\":[{\"platformId\":859,\"adIdVals\":\"unit-v\"}]}");
        playsAndRewards(act, "0.006");
        // and 2 s later the revenue report reaches attribution
        assertTrue(waitFor(() -> MaxTestSupport.revenueReports("0.006") == 1, 10));
    }

    @Test
    public void levelPlayRewardedReportsImpressionRevenue() {
        LevelPlayAdServer.setUp("lp-unit", "ironSource", "inst-1", 0.0071);
        // Platform 734 takes its IDs as app key then unit, and lp-unit is the unit set up on the
        // LevelPlay server. The game hears the impression revenue of 0.0071, not the price of
        // 0.002.
        GameAct act = startGame(VIDEO + "\"adPlatDistribConfigs\":[{\"platId\":734,\"priority\":1,\"percent\":1,"
                + "\"price\":0.002,\"adIdVals\":\"lp-app,lp-unit\"}]}");
        playsAndRewards(act, "0.0071");
    }

    @Test
    public void appOpenSplashShowsAndLoadsTheNext() {
        AppLovinAdServer.setUp("unit-s", "AppLovin", "unit-s", 0.0025);
        GameAct act = startGame("{\"adzCode\":\"MAXS\",\"adzId\":\"s\",\"adzType\":3,\"skipOutTime\":30,\"reqOutTime\":120,"
                + "\"reqInterTime\":5,\"bidTimeOut\":2,\"adPlatDistribConfigs\":[{\"platId\":760,\"priority\":1,"
                + "\"percent\":1,\"price\":0.002,\"adIdVals\":\"unit-s\"}]}");
        // Unlike the other formats, the app-open 69 carries the slot's platform price of 0.002 and
        // adzType 3, not the 0.0025 the server pays.
        assertTrue(ready("MAXS", 60));
        // the slot tells the game the price of the app-open ad it holds
        assertTrue(waitFor(() -> count(act, "69", "{\"ecpm\":0.002,\"adzType\":3}") == 1, 5));
        // After the show, the same 69 line appearing a second time within 30 s is the sign that a
        // new app-open ad was loaded.
        AdsManager.getInstance().showSplash("MAXS");
        // shown and closed: the slot loads its next app-open ad
        assertTrue(waitFor(() -> count(act, "69", "{\"ecpm\":0.002,\"adzType\":3}") == 2, 30));
    }
}
