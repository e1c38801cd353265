package com.synovan.adapters;

import static com.ads.AdsTestSupport.callbacks;
import static com.ads.AdsTestSupport.count;
import static com.ads.AdsTestSupport.find;
import static com.ads.AdsTestSupport.reported;
import static com.ads.AdsTestSupport.startGame;
import static com.ads.AdsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ads.AdsTestSupport;
import com.adv.core.AdsManager;
import com.amazon.device.ads.AmazonAdServer;
import com.common.common.CoreBoot;
import com.facebook.ads.FacebookAdServer;
import com.google.android.gms.ads.AdMobAdServer;
import com.jh.sdk.AdsRequestManager;
import com.jh.view.NativeBannerView;
import com.maticoo.sdk.ad.banner.BannerAd;
import com.maticoo.sdk.core.MaticooAdServer;
import com.tradplus.ads.open.TradPlusAdServer;
import com.tradplus.ads.open.banner.TPBanner;
import com.weltaria.game.GameAct;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Tradplus, Maticoo, Amazon, Meta and AdMob adapters, each in a slot of its own started by
 * the ads manager, from load to the game's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class SynovanAdsTest {
    private GameAct act;

    @Before
    public void setUp() {
        AdsTestSupport.boot();
        // Static fields are kept from test to test, so each SDK manager singleton is cleared and
        // its SDK starts again in this test.
        for (Class<?> type : new Class<?>[]{TradplusSdkManager.class, MaticooInitManager.class, AmazonAdManager.class,
                FacebookSdkManager.class, AdmobSdkManager.class}) {
            CoreBoot.setStatic(type, "instance", null);
        }
        TradPlusAdServer.reset();
        MaticooAdServer.units.reset();
        AmazonAdServer.reset();
        FacebookAdServer.reset();
        AdMobAdServer.reset();
        act = startGame();
    }

    /** Starts one more slot: its waterfall platforms and bidders are {id, adIdVals} pairs. */
    private void startSlot(String code, int adzType, Object[][] plats, Object[][] bids) {
        // Every slot gets the same timing: skipOutTime 30, reqOutTime 120, reqInterTime 5 and
        // bidTimeOut 2; adzId is the code plus -1.
        StringBuilder json = new StringBuilder("{\"slots\":[{\"adzCode\":\"" + code + "\",\"adzId\":\"" + code
                + "-1\",\"adzType\":" + adzType + ",\"skipOutTime\":30,\"reqOutTime\":120,\"reqInterTime\":5,\"bidTimeOut\":2,"
                + "\"adPlatDistribConfigs\":[");
        for (int i = 0; i < plats.length; i++) {
            // Each waterfall entry gets priority 1, percent 1 and price 0.5; that 0.5 is the eCPM
            // the no-bid test waits for.
            json.append(i > 0 ? "," : "").append("{\"platId\":").append(plats[i][0])
                    .append(",\"priority\":1,\"percent\":1,\"price\":0.5,\"adIdVals\":\"").append(plats[i][1]).append("\"}");
        }
        json.append("],\"bidPlatVirIds\":[");
        for (int i = 0; i < bids.length; i++) {
            // Each bidder gets a floor price of 0.1.
            json.append(i > 0 ? "," : "").append("{\"platformId\":").append(bids[i][0])
                    .append(",\"floorPrice\":0.1,\"adIdVals\":\"").append(bids[i][1]).append("\"}");
        }
        // For {744, "tp-app,TP_INTER"} and no bidders this ends with one entry in
        // adPlatDistribConfigs and an empty bidPlatVirIds.
        AdsRequestManager.getInstance().start(act, json.append("]}]}").toString());
    }

    private boolean loaded(String code) {
        return AdsRequestManager.getInstance().getController(code).isLoaded();
    }

    /** Shows the rewarded video with a flag; the game hears it played to the end. */
    private void playsAndRewards(String code, int flag) {
        assertTrue(waitFor(() -> loaded(code), 30));
        AdsManager.getInstance().showVideo(code, flag);
        // The callbacks text is the failure message, so a timeout shows what the game did hear;
        // the wait is for one callback of kind 67 carrying this videoFlag.
        assertTrue(callbacks(act), waitFor(() -> count(act, "67", "\"videoFlag\":" + flag) == 1, 20));
        // Exactly one callback of kind 67 may carry result 1.
        assertEquals(1, count(act, "67", "\"result\":1"));
    }

    /** Shows the banner slot; the ad view of the type comes on screen. */
    private <T extends View> T showsBanner(String code, Class<T> type) {
        assertTrue(waitFor(() -> loaded(code), 60));
        AdsManager.getInstance().showBanner(code);
        View content = act.findViewById(android.R.id.content);
        // find searches the content view tree, so the view of this type has to be attached before
        // it is returned.
        assertTrue(waitFor(() -> find(content, type) != null, 5));
        return find(content, type);
    }

    private boolean ecpm(String value) {
        // True once any callback of kind 69 carries this eCPM text.
        return count(act, "69", "\"ecpm\":" + value) > 0;
    }

    private void showsAndCloses(String code) {
        assertTrue(waitFor(() -> loaded(code), 30));
        // Counts are taken before the show and compared with +1, so shows that came earlier in the
        // same test, as in the AdMob one-hour test, are not counted again.
        int shown = count(act, "64", "\"result\":1"), closed = count(act, "65", "{");
        AdsManager.getInstance().showInterstitial(code);
        assertTrue(callbacks(act), waitFor(() -> count(act, "64", "\"result\":1") == shown + 1, 5));
        // The close gets a longer 20 s wait than the 5 s allowed for the show.
        assertTrue(waitFor(() -> count(act, "65", "{") == closed + 1, 20));
    }

    /** The slot's one cached waterfall adapter (the controller has no getter for it). */
    private static Object cachedAdapter(String code) throws ReflectiveOperationException {
        Object controller = AdsRequestManager.getInstance().getController(code);
        // The map is declared on the controller's superclass, and getDeclaredField does not search
        // superclasses, so it is looked up there.
        Field cache = controller.getClass().getSuperclass().getDeclaredField("waterfallAdapters");
        cache.setAccessible(true);
        // Takes the first value; each slot started here has at most one waterfall platform.
        return ((Map<?, ?>) cache.get(controller)).values().iterator().next();
    }

    @Test
    public void tradplusInterstitialShowsAndCloses() {
        startSlot("TP_INTER", 1, new Object[][]{{744, "tp-app,TP_INTER"}}, new Object[0][]);
        showsAndCloses("TP_INTER");
    }

    @Test
    public void tradplusBannerShowsAndReportsClick() {
        startSlot("TP_BANNER", 0, new Object[][]{{744, "tp-app,TP_BANNER"}}, new Object[0][]);
        showsBanner("TP_BANNER", TPBanner.class).performClick();
        // After the click the game must hear exactly one callback of kind 71 for adzType 0.
        assertTrue(waitFor(() -> count(act, "71", "\"adzType\":0") == 1, 5));
    }

    @Test
    public void tradplusNativeBannerShowsItsAssets() {
        startSlot("TP_NATIVE", 0, new Object[][]{{885, "tp-app,TP_NATIVE"}}, new Object[0][]);
        TextView title = find(showsBanner("TP_NATIVE", NativeBannerView.class), TextView.class);
        assertEquals("Ad TP_NATIVE", title.getText().toString());
        // Clicking the title alone must be enough to report the click.
        title.performClick();
        assertTrue(waitFor(() -> count(act, "71", "\"adzType\":0") == 1, 5));
    }

    @Test
    public void tradplusRewardedPlays() {
        startSlot("TP_VIDEO", 4, new Object[][]{{744, "tp-app,TP_VIDEO"}}, new Object[0][]);
        playsAndRewards("TP_VIDEO", 3);
    }

    @Test
    public void tradplusC2sRewardedBidsItsEcpm() {
        // The eCPM is set as 1500 and checked as 1.5, so the value reaching the game is 1500 /
        // 1000.
        TradPlusAdServer.setEcpm("TP_C2S", "1500");
        startSlot("TP_C2S", 4, new Object[0][], new Object[][]{{284, "tp-app,TP_C2S"}});
        // Waits for the bid's eCPM to reach the game before showing.
        assertTrue(waitFor(() -> ecpm("1.5"), 30));
        playsAndRewards("TP_C2S", 4);
    }

    @Test
    public void maticooS2sBannerLoadsTheWonBid() {
        MaticooAdServer.units.setBid("MTC_BANNER", 0.7);
        startSlot("MTC_BANNER", 0, new Object[0][], new Object[][]{{256, "mtc-app,MTC_BANNER"}});
        showsBanner("MTC_BANNER", BannerAd.class).performClick();
        assertTrue(waitFor(() -> count(act, "71", "\"adzType\":0") == 1, 5));
    }

    @Test
    public void maticooNativeBannerShowsItsAssets() {
        startSlot("MTC_NATIVE", 0, new Object[][]{{259, "mtc-app,MTC_NATIVE"}}, new Object[0][]);
        TextView title = find(showsBanner("MTC_NATIVE", NativeBannerView.class), TextView.class);
        assertEquals("Ad MTC_NATIVE", title.getText().toString());
    }

    @Test
    public void maticooInterstitialShowsAndCloses() {
        startSlot("MTC_INTER", 1, new Object[][]{{258, "mtc-app,MTC_INTER"}}, new Object[0][]);
        showsAndCloses("MTC_INTER");
    }

    @Test
    public void maticooInterstitialThatCannotStartReportsTheFailure() {
        // no app key: the SDK does not start; one id only: the request does not start
        startSlot("MTC_NO_KEY", 1, new Object[][]{{258, ",MTC_NO_KEY"}}, new Object[0][]);
        // Both slots start together, so the single 10 s wait below covers both failures.
        startSlot("MTC_ONE_ID", 1, new Object[][]{{258, "MTC_ONE_ID"}}, new Object[0][]);
        // each request ends as failed at once, not after the platform's 30 s timeout
        assertTrue(waitFor(() -> reported("ad_request_fail", "adzCode=MTC_NO_KEY")
                && reported("ad_request_fail", "adzCode=MTC_ONE_ID"), 10));
    }

    @Test
    public void maticooS2sInterstitialLoadsTheWonBid() {
        MaticooAdServer.units.setBid("MTC_S2S_INTER", 0.85);
        startSlot("MTC_S2S_INTER", 1, new Object[0][], new Object[][]{{256, "mtc-app,MTC_S2S_INTER"}});
        assertTrue(waitFor(() -> ecpm("0.85"), 30));
        showsAndCloses("MTC_S2S_INTER");
    }

    @Test
    public void maticooRewardedPlays() {
        startSlot("MTC_VIDEO", 4, new Object[][]{{258, "mtc-app,MTC_VIDEO"}}, new Object[0][]);
        playsAndRewards("MTC_VIDEO", 5);
    }

    @Test
    public void maticooS2sRewardedLoadsTheWonBid() {
        MaticooAdServer.units.setBid("MTC_S2S_VIDEO", 1.1);
        startSlot("MTC_S2S_VIDEO", 4, new Object[0][], new Object[][]{{256, "mtc-app,MTC_S2S_VIDEO"}});
        assertTrue(waitFor(() -> ecpm("1.1"), 30));
        playsAndRewards("MTC_S2S_VIDEO", 6);
    }

    @Test
    public void amazonC2sInterstitialBidsThenFetches() {
        AmazonAdServer.setBid("APS_SLOT", 2.5);
        startSlot("APS_INTER", 1, new Object[0][], new Object[][]{{872, "aps-app,APS_SLOT"}});
        assertTrue(waitFor(() -> ecpm("2.5"), 30));
        showsAndCloses("APS_INTER");
    }

    @Test
    public void metaBidderInterstitialLoadsThePayload() {
        FacebookAdServer.setBid("111_222", 1.25);
        startSlot("FB_INTER", 1, new Object[0][], new Object[][]{{737, "111_222,fb"}});
        assertTrue(waitFor(() -> ecpm("1.25"), 30));
        showsAndCloses("FB_INTER");
    }

    @Test
    public void admobInterstitialKeepsForOneHour() throws ReflectiveOperationException {
        startSlot("GMA_INTER", 1, new Object[][]{{807, "ca-app-pub-1/111,222"}}, new Object[0][]);
        showsAndCloses("GMA_INTER");
        // After the close a new ad loads, and the time change below acts on that ad.
        assertTrue(waitFor(() -> loaded("GMA_INTER"), 30));
        // the next ad was loaded an hour and a second ago: not shown, and loaded anew
        Field loadedAt = AdmobInterstitialAdapter.class.getDeclaredField("mInterLoadedTime");
        loadedAt.setAccessible(true);
        // The field holds seconds, so the current millis are divided by 1000 before 3601 is
        // subtracted.
        loadedAt.setLong(cachedAdapter("GMA_INTER"), System.currentTimeMillis() / 1000 - 3601);
        AdsManager.getInstance().showInterstitial("GMA_INTER");
        // The expired ad gives one show callback with result 0 instead of showing.
        assertTrue(waitFor(() -> count(act, "64", "\"result\":0") == 1, 5));
        // A new ad is then loaded and shows normally; showsAndCloses counts from its own call, so
        // the earlier show is left out.
        showsAndCloses("GMA_INTER");
    }

    @Test
    public void admobInterstitialLoadsAgainAfterItsCacheIsCleared() throws ReflectiveOperationException {
        startSlot("GMA_INTER", 1, new Object[][]{{807, "ca-app-pub-1/111,222"}}, new Object[0][]);
        assertTrue(waitFor(() -> loaded("GMA_INTER"), 30));
        AdmobInterstitialAdapter adapter = (AdmobInterstitialAdapter) cachedAdapter("GMA_INTER");
        // finish clears the adapter; startRequestAd must then accept a new request and the same
        // adapter must load again within 5 s.
        adapter.finish();
        assertTrue(adapter.startRequestAd());
        assertTrue(waitFor(adapter::isLoaded, 5));
    }

    @Test
    public void biddersWithoutPriceLeaveTheSlotToTheWaterfall() {
        // no eCPM from Tradplus, no APS, Meta or Maticoo bid: each bidder ends at price 0
        startSlot("NO_BID", 1, new Object[][]{{258, "mtc-app,MTC_WF"}}, new Object[][]{{284, "tp-app,TP_NONE"},
                {872, "aps-app,APS_NONE"}, {737, "333_444,fb"}, {256, "mtc-app,MTC_NONE"}});
        // the bid round settles on its own thread, so the waterfall's eCPM may be told more than once
        assertTrue(callbacks(act), waitFor(() -> ecpm("0.5"), 30));
        // The waterfall ad then shows and closes like any other slot.
        showsAndCloses("NO_BID");
    }
}
