package com.ads.pangle;

import static com.ads.AdsTestSupport.count;
import static com.ads.AdsTestSupport.find;
import static com.ads.AdsTestSupport.waitFor;
import static com.ads.pangle.PangleAds.loaded;
import static com.ads.pangle.PangleAds.logLine;
import static com.ads.pangle.PangleAds.slot;
import static com.ads.pangle.PangleAds.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.adv.core.AdsManager;
import com.bytedance.sdk.openadsdk.api.PangleAdServer;
import com.weltaria.game.GameAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each Pangle format from the game's AdsManager call through the SDK stand-in to the game's
 * callbacks: banner, rewarded, the TTAd rewarded (plain and client-side bid) and the interstitial
 * played as a rewarded video.
 */
@RunWith(RobolectricTestRunner.class)
public class PangleAdsTest {

    @Before
    public void setUp() {
        PangleAds.boot();
    }

    @Test
    public void bannerShowsAndReportsItsRevenue() {
        PangleAdServer.setEcpm("PB", 0.7);
        GameAct act = startGame(slot(0, "PBANNER", "", new String[]{"393:pangle-app,PB:0.5"}));
        assertTrue(waitFor(() -> loaded("PBANNER"), 30));
        AdsManager.getInstance().showBanner("PBANNER");
        View content = act.findViewById(android.R.id.content);
        // the shown banner pays 0.7: its revenue goes to the report, the advertiser price in micros
        assertTrue(waitFor(() -> logLine("AppPurchase pangle report true revenue 0.7 plat 393 adz PBANNER network pangle") >= 0, 5));
        assertTrue(logLine("adv price 700000") >= 0);
        // a tap on it reaches the game
        PangleAds.clickable(content).performClick();
        assertTrue(waitFor(() -> count(act, "71", "\"adzType\":0") == 1, 5));
    }

    @Test
    public void rewardedUnderTheFloorFailsWithRule777AndTheNextPlays() {
        PangleAdServer.setEcpm("PA", 0.3);
        PangleAdServer.setEcpm("PV", 0.6);
        GameAct act = startGame(slot(4, "PVIDEO", "\"reqOpzRule\":777,",
                new String[]{"393:pangle-app,PA:1.0", "39301:pangle-app,PV:0.5"}));
        // PA fills at 0.3, under its floor of 1.0, so the slot takes PV
        assertTrue(waitFor(() -> count(act, "69", "\"ecpm\":0.5") == 1, 30));
        assertEquals(0, count(act, "69", "\"ecpm\":1,"));
        AdsManager.getInstance().showVideo("PVIDEO", 3);
        assertTrue(waitFor(() -> count(act, "67", "\"result\":1") == 1, 20));
        assertTrue(logLine("AppPurchase pangle report true revenue 0.6") >= 0);
    }

    @Test
    public void withoutRule777AnAdUnderTheFloorStillLoads() {
        PangleAdServer.setEcpm("PA", 0.3);
        GameAct act = startGame(slot(4, "PVIDEO", "", new String[]{"393:pangle-app,PA:1.0", "39301:pangle-app,PV:0.5"}));
        assertTrue(waitFor(() -> count(act, "69", "\"ecpm\":1,") == 1, 30));
    }

    @Test
    public void ttAdRewardedPlaysAndRewards() {
        GameAct act = startGame(slot(4, "TVIDEO", "", new String[]{"635:pangle-app,TT:0.8"}));
        assertTrue(waitFor(() -> loaded("TVIDEO"), 30));
        AdsManager.getInstance().showVideo("TVIDEO", 5);
        assertTrue(waitFor(() -> count(act, "67", "\"result\":1") == 1, 20));
        assertEquals(1, count(act, "67", "\"videoFlag\":5"));
    }

    @Test
    public void ttAdClientBidTakesItsPriceFromTheAdAndWins() {
        PangleAdServer.setEcpm("TC", 2.5);
        GameAct act = startGame(slot(4, "TVIDEO", "", new String[]{"635:pangle-app,TW:0.8"}, "818:pangle-app,TC"));
        // the bid's ad says 2500 (thousandths): 2.5 beats the waterfall's 0.8
        assertTrue(waitFor(() -> count(act, "69", "\"ecpm\":2.5") == 1, 30));
        AdsManager.getInstance().showVideo("TVIDEO", 1);
        assertTrue(waitFor(() -> count(act, "67", "\"result\":1") == 1, 20));
        assertTrue(PangleAdServer.notices.toString(), PangleAdServer.notices.contains("win TC 0.0"));
    }

    @Test
    public void ttAdInterstitialPlayedAsVideoRewardsOnDismiss() {
        GameAct act = startGame(slot(4, "TINTER", "", new String[]{"245:pangle-app,TI:0.7"}));
        assertTrue(waitFor(() -> loaded("TINTER"), 30));
        AdsManager.getInstance().showVideo("TINTER", 2);
        assertTrue(waitFor(() -> logLine("onAdShowed") >= 0, 5));
        assertEquals(0, count(act, "67", "{"));
        // the interstitial is dismissed after its run: rewarded then
        assertTrue(waitFor(() -> count(act, "67", "\"result\":1") == 1, 20));
    }
}
