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

import com.ads.adapters.MolocoSdkManager;
import com.adv.core.AdsManager;
import com.jh.biddingkit.remote.NoticeHost;
import com.jh.sdk.AdsRequestManager;
import com.moloco.sdk.publisher.MolocoAdServer;
import com.unity3d.services.banners.BannerView;
import com.weltaria.game.GameAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Unity banner and the Moloco server-side bid formats, from the game's AdsManager call
 * through the SDK stand-ins to the game's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityMolocoAdsTest {

    @Before
    public void setUp() {
        // Runs before every test, so no slot, bid or log line from an earlier test is seen.
        PangleAds.boot();
    }

    @Test
    public void unityBannerStartsTheSdkThenShows() {
        GameAct act = startGame(slot(0, "UBANNER", "", new String[]{"642:unity-game,UB:0.4"}));
        // the first request starts the SDK; a later one loads
        assertTrue(waitFor(() -> loaded("UBANNER"), 60));
        AdsManager.getInstance().showBanner("UBANNER");
        View content = act.findViewById(android.R.id.content);
        assertTrue(waitFor(() -> find(content, BannerView.class) != null, 5));
        assertTrue(waitFor(() -> logLine("onBannerShown") >= 0, 5));
        // Clicks the banner that is on screen; the game must then hear exactly one callback of
        // kind 71 for adzType 0, so a doubled report also fails.
        find(content, BannerView.class).performClick();
        assertTrue(waitFor(() -> count(act, "71", "\"adzType\":0") == 1, 5));
    }

    @Test
    public void molocoNativeBidWaitsForTheTokenAndSendsTheWinBeforeTheImpression() {
        MolocoAdServer.setBid("MN", 1.5);
        // the first bid round starts the SDK and bids nothing; a later round bids
        startGame(slot(2, "MNATIVE", "", new String[0], "416:moloco-app,MN"));
        // the native bid waits for the token, then wins
        assertTrue(waitFor(() -> loaded("MNATIVE"), 30));
        AdsManager.getInstance().showNative("MNATIVE");
        // Polls until the notice host has recorded the bill path for unit MN.
        assertTrue(waitFor(() -> NoticeHost.notices.contains("/moloco/bill?unit=MN"), 10));
        // the win notice at the bid's price goes out before the impression is told
        int win = logLine("notifyDisplayWinner win true price 1.5");
        // The win >= 0 part matters because a missing win line gives -1, which is below any found
        // impression position and would otherwise pass the ordering check.
        assertTrue(win >= 0 && win < logLine("onImpressionHandled"));
    }

    @Test
    public void molocoRewardedBidPlaysRewardsAndBills() {
        MolocoAdServer.setBid("MV", 2.0);
        GameAct act = startGame(slot(4, "MVIDEO", "", new String[0], "415:moloco-app,MV"));
        assertTrue(waitFor(() -> loaded("MVIDEO"), 90));
        // Flag 4 goes to showVideo; after the bill notice, exactly one callback of kind 67 with
        // result 1 must reach the game within 20 s.
        AdsManager.getInstance().showVideo("MVIDEO", 4);
        assertTrue(waitFor(() -> NoticeHost.notices.contains("/moloco/bill?unit=MV"), 10));
        assertTrue(waitFor(() -> count(act, "67", "\"result\":1") == 1, 20));
    }

    @Test
    public void aTokenSlowerThanTheWaitTimeGivesNoBid() {
        MolocoAdServer.setBid("MN", 1.5);
        // The token comes after 400 ms, longer than the 100 ms moloco_token_wait_time given to the
        // native slot below, so that slot gets a null token.
        MolocoAdServer.tokenDelayMs = 400;
        GameAct act = startGame(slot(4, "MVIDEO", "", new String[0], "415:moloco-app,MV"));
        // The native slot is started only after the SDK reports init, so its bid round already
        // runs against a started SDK.
        assertTrue(waitFor(() -> MolocoSdkManager.getInstance().isInit(), 10));
        AdsRequestManager.getInstance().start(act, "{\"slots\":[" + slot(2, "MNATIVE", "\"customParams\":{\"moloco_token_wait_time\":\"100\"},",
                new String[0], "416:moloco-app,MN") + "]}");
        assertTrue(waitFor(() -> logLine("Native ad Moloco getBidToken token null") >= 0, 10));
        // -1 means the native adapter's bid request line never reached the log.
        assertEquals(-1, logLine("MolocoNativeS2SAdapter 416 bid request"));
    }
}
