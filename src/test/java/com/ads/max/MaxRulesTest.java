package com.ads.max;

import static com.ads.AdsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ads.adapters.AdAdapter;
import com.ads.adapters.AdapterRegistry;
import com.ads.adapters.LevelPlayRewardedVideo;
import com.ads.adapters.MaxAdsCache;
import com.ads.adapters.MaxInterstitialAdapter2;
import com.ads.adapters.MaxRewardedAdapter;
import com.applovin.sdk.AppLovinAdServer;
import com.jh.report.BiddingReportManager;
import com.jh.sdk.AdsSettings;
import com.unity3d.mediation.LevelPlayAdServer;
import com.utils.AdsBidType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import config.AdzConfig;
import explore.PlatExtraParam;
import listener.AdListener;

/**
 * The rules the MAX / LevelPlay jobs rest on, on one adapter as its controller drives it:
 * floor prices, the reuse of a timed-out ad, and where revenue is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxRulesTest {
    private Activity act;
    private final List<String> events = new ArrayList<>();

    /** The controller's side: what the adapter tells it, one word each. */
    private final AdListener controller = new AdListener() {
        public void onBidPrice(AdAdapter adapter) {
            events.add("bid " + adapter.getAdPrice());
        }

        public void onReceiveAdFailed(AdAdapter adapter, String error) {
            events.add("fail");
        }

        public void onReceiveAdSuccess(AdAdapter adapter) {
            events.add("success");
        }

        public void onCloseAd(AdAdapter adapter) {
            events.add("close");
        }

        public void onClickAd(AdAdapter adapter) {
        }

        public void onShowAd(AdAdapter adapter) {
        }

        public void onVideoCompleted(AdAdapter adapter) {
        }

        public void onVideoRewarded(AdAdapter adapter, String reward) {
            events.add("reward");
        }
    };

    @Before
    public void setUp() {
        MaxTestSupport.boot();
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AdAdapter adapter(Class<?> cls, String slotJson) {
        AdzConfig slot = AdsSettings.parse("{\"slots\":[" + slotJson + "]}").slots.get(0).config;
        return AdapterRegistry.newAdapter(cls, act, null, slot, slot.adPlatDistribConfigs.get(0), controller);
    }

    /** The last word the adapter told its controller after a waterfall load. */
    private String load(AdAdapter adapter) {
        events.clear();
        adapter.handle(0);
        assertTrue(waitFor(() -> !events.isEmpty(), 10));
        return events.get(events.size() - 1);
    }

    private String interstitial(double price, String customParams, double extraFloor) {
        AdAdapter inter = adapter(MaxInterstitialAdapter2.class, "{\"adzCode\":\"F\",\"adzId\":\"f\",\"adzType\":1,\"customParams\":{"
                + customParams + "},\"adPlatDistribConfigs\":[{\"platId\":760,\"price\":" + price + ",\"adIdVals\":\"f-unit\"}]}");
        if (extraFloor > 0) {
            PlatExtraParam extra = new PlatExtraParam();
            extra.setMaxFloorPrice(extraFloor);
            inter.setPlatExtraParam(extra);
        }
        return load(inter);
    }

    private String levelPlay(double price) {
        return load(adapter(LevelPlayRewardedVideo.class, "{\"adzCode\":\"L\",\"adzId\":\"l\",\"adzType\":4,\"adPlatDistribConfigs\":"
                + "[{\"platId\":734,\"price\":" + price + ",\"adIdVals\":\"lp-app,l-unit\"}]}"));
    }

    @Test
    public void floorPricesReachTheNetworks() {
        AppLovinAdServer.setUp("f-unit", "AppLovin", "f-unit", 0.003);
        // the explore floor in the plat extra params wins over the plat price
        assertEquals("fail", interstitial(0.001, "", 0.004));
        assertEquals("success", interstitial(0.005, "", 0.002));
        // without it the plat price is a floor only where the slot sets SetMaxIdPrice to 1
        assertEquals("success", interstitial(0.005, "", 0));
        assertEquals("fail", interstitial(0.005, "\"SetMaxIdPrice\":\"1\"", 0));
        // LevelPlay gets the plat price per thousand as its bid floor
        LevelPlayAdServer.setUp("l-unit", "ironSource", "i-1", 0.0071);
        assertEquals("fail", levelPlay(0.0072));
        assertEquals("success", levelPlay(0.007));
    }

    /** A client-side bid of the MAX rewarded unit, with a 2 s time-out. */
    private AdAdapter bid(String unit, String slotExtras) {
        AdAdapter video = adapter(MaxRewardedAdapter.class, "{\"adzCode\":\"R\",\"adzId\":\"r\",\"adzType\":4," + slotExtras
                + "\"adPlatDistribConfigs\":[{\"platId\":859,\"adIdVals\":\"" + unit + "\"}]}");
        video.setBiddingType(AdsBidType.C2S);
        video.setReqOutTime(2000);
        events.clear();
        video.handleBidder();
        return video;
    }

    @Test
    public void timedOutBidIsParkedAndTakenOverOnce() {
        // the unit answers after 3 s, later than the bid's 2 s time-out
        AppLovinAdServer.setUp("r-unit", "AppLovin", "r-unit", 0.006);
        AppLovinAdServer.setDelay("r-unit", 3000);
        AdAdapter first = bid("r-unit", "");
        assertTrue(waitFor(() -> events.contains("bid 0.0"), 10));
        assertTrue(first.isRequestingC2SInstanceAds());
        assertTrue(waitFor(() -> !first.isRequestingC2SInstanceAds(), 10));
        // the next bid takes the parked ad over at once (a new load could not answer in time)
        bid("r-unit", "");
        assertTrue(waitFor(() -> events.contains("bid 0.006"), 10));
        assertNull(MaxAdsCache.getMaxAds("r-unit"));
        // a parked ad whose load fails leaves the cache
        AppLovinAdServer.setDelay("gone", 3000);
        bid("gone", "");
        assertTrue(waitFor(() -> events.contains("bid 0.0"), 10));
        assertNotNull(MaxAdsCache.getMaxAds("gone"));
        assertTrue(waitFor(() -> MaxAdsCache.getMaxAds("gone") == null, 10));
    }

    /** Bids, shows and closes a MAX rewarded ad filled by Facebook under the given placement. */
    private AdAdapter showFacebook(String placement, String priceFilter) {
        AppLovinAdServer.setUp("m-" + placement, "Facebook", placement, 0.002);
        String virIds = "{\\\"" + placement + "\\\":{\\\"platformId\\\":1701,\\\"adzPlat\\\":17,\\\"virId\\\":5,\\\"bidding\\\":1}}";
        AdAdapter video = bid("m-" + placement, priceFilter + "\"bidPlatVirIds\":[{\"platformId\":859,\"adIdVals\":\"m-" + placement
                + "\",\"platVirIds\":\"" + virIds + "\"}],");
        assertTrue(waitFor(() -> events.contains("bid 0.002"), 10));
        video.startShowAd();
        assertTrue(waitFor(() -> events.contains("close"), 10));
        return video;
    }

    @Test
    public void mediatedNetworkRevenueGoesToTheBiddingReportUnderItsVirtualIds() {
        AdAdapter video = showFacebook("fb-a", "");
        HashMap<String, Object> extra = video.getExtraReportParameter();
        assertEquals(1701, extra.get("platformId"));
        assertEquals(17, extra.get("adzPlat"));
        assertEquals(3, extra.get("isSubPlat"));
        assertEquals(859, extra.get("pPlatId"));
        assertTrue(events.contains("reward"));
        // the price went to the bidding report with the creative, under the network's placement
        assertTrue(BiddingReportManager.getInstance().getCreativeId("fb-a").startsWith("fb-a-"));
        assertTrue(waitFor(() -> MaxTestSupport.revenueReports("0.002") == 1, 10));
        // a slot's price filter capping Facebook (17) below the revenue keeps the report back
        showFacebook("fb-b", "\"priceFilterMap\":{\"17\":0.001},");
        assertNull(BiddingReportManager.getInstance().getCreativeId("fb-b"));
        assertFalse(waitFor(() -> MaxTestSupport.revenueReports("0.002") > 1, 3));
        // AppLovin's own demand is reported by the adapter itself, not as a mediated network
        AppLovinAdServer.setUp("own", "AppLovin", "own", 0.002);
        AdAdapter own = bid("own", "");
        assertTrue(waitFor(() -> events.contains("bid 0.002"), 10));
        own.startShowAd();
        assertTrue(waitFor(() -> events.contains("close"), 10));
        assertFalse(own.getExtraReportParameter().containsKey("isSubPlat"));
        assertNull(BiddingReportManager.getInstance().getCreativeId("own"));
    }
}
