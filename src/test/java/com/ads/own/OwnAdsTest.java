/*
 * Drives the ads stack end to end under Robolectric against a loopback HTTP server. Each test
 * builds slot JSON with slot() and ortb() and starts the game and the ads manager through start().
 * It then waits with waitFor until the slot's controller reads loaded and shows the ad through
 * AdsManager. Assertions cover the game callbacks counted by code, the views added under the
 * content root, and the notice URLs gathered in NoticeHost. setUp clears the report and API
 * managers and the LormeTix unit bids; tearDown stops the server and removes the setting.
 */
package com.ads.own;

import static com.ads.AdsTestSupport.count;
import static com.ads.AdsTestSupport.find;
import static com.ads.AdsTestSupport.startGame;
import static com.ads.AdsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ads.AdsTestSupport;
import com.ads.adapters.AdapterRegistry;
import com.ads.adapters.AdsReportManager;
import com.ads.adapters.AdsSdkPlatform;
import com.ads.adapters.ApiSdkManager;
import com.adv.core.AdsManager;
import com.common.common.CoreBoot;
import com.common.common.utils.DevLog;
import com.jh.biddingkit.remote.NoticeHost;
import com.jh.sdk.AdsRequestManager;
import com.jh.view.NativeBannerView;
import com.lormetix.adn.LormeTixAdServer;
import com.self.api.view.BannerView;
import com.weltaria.game.GameAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import loopback.LoopbackServer;

/**
 * The maker's own ad sources, from the ads manager's settings to the game's callbacks: LormeTix
 * ADN (server-side bid and waterfall), OpenRTB partners through the bid server, the API banner.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnAdsTest {
    /**
     * Timing fields spliced into every slot by slot(); the string has no braces and no leading or
     * trailing comma, so slot() wraps it in commas between adzType and closeBtn.
     */
    private static final String SLOT = "\"skipOutTime\":30,\"reqOutTime\":120,\"reqInterTime\":5,\"bidTimeOut\":2";

    /**
     * Created in each setUp and stopped in each tearDown, so no server state carries from one test
     * to the next.
     */
    private LoopbackServer server;

    /** As ./start runs the app, the code's hosts point at the loopback server. */
    @Before
    public void setUp() throws Exception {
        server = LoopbackServer.start(0);
        System.setProperty(LoopbackServer.SETTING, server.url());
        AdsTestSupport.boot();
        // Clearing the cached report and API managers keeps one test's init state from making
        // isInit or a load look done early in the next.
        CoreBoot.setStatic(AdsReportManager.class, "instance", null);
        CoreBoot.setStatic(ApiSdkManager.class, "instance", null);
        // Without this, bids set by an earlier test would still be served to the next one.
        LormeTixAdServer.units.reset();
        DevLog.debugEnabled = true;
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared after stopping, so no later test is pointed at a server that is no longer
        // running.
        System.clearProperty(LoopbackServer.SETTING);
    }

    /** The game's screen with the shipped ads, then the ads manager started with these slots. */
    private static GameAct start(String... slots) {
        GameAct act = startGame();
        // The slots are joined with commas into one array, so start(a, b) sends
        // {"interstitialInterval":0,"slots":[a,b]}.
        AdsRequestManager.getInstance().start(act, "{\"interstitialInterval\":0,\"slots\":["
                + String.join(",", slots) + "]}");
        return act;
    }

    /**
     * adzCode and adzId both take code; plats fills adPlatDistribConfigs and bids fills
     * bidPlatVirIds, and an empty string leaves that array empty. Example: slot("X", 1, "", "")
     * gives
     * {"adzCode":"X","adzId":"X","adzType":1,<SLOT>,"closeBtn":1,"adPlatDistribConfigs":[],"bidPlatVirIds":[]}.
     */
    private static String slot(String code, int adzType, String plats, String bids) {
        return "{\"adzCode\":\"" + code + "\",\"adzId\":\"" + code + "\",\"adzType\":" + adzType + "," + SLOT
                + ",\"closeBtn\":1,\"adPlatDistribConfigs\":[" + plats + "],\"bidPlatVirIds\":[" + bids + "]}";
    }

    /** An OpenRTB platform: material 1 HTML, 2 native; its adzType picks the format's adapter. */
    private static String ortb(int material, int adzType) {
        // platType 55 and platformId 9001 are the values the tests find again in the notice paths
        // /dsp55/9001/..., and seat-7 shows up in the rendered ad text.
        return "{\"platformId\":9001,\"openRtb\":1,\"materialType\":" + material + ",\"adzType\":" + adzType
                + ",\"platType\":55,\"adIdVals\":\"seat-7\",\"floorPrice\":0.1}";
    }

    /**
     * The code must be one of the slots given to start(), as the controller is looked up by it.
     */
    private static boolean loaded(String code) {
        return AdsRequestManager.getInstance().getController(code).isLoaded();
    }

    private static ViewGroup content(GameAct act) {
        // Every ad view the tests look for is searched for under this root with find.
        return act.findViewById(android.R.id.content);
    }

    @Test
    public void platformStartUpsRunAtStart() throws Exception {
        // A single LormeTix waterfall slot is enough to start the ads manager, so the report
        // manager gets to its init.
        start(slot("LTX_VIDEO", 4, "{\"platId\":420,\"adIdVals\":\"ltx-app,LTX_WF\"}", ""));
        assertTrue(waitFor(() -> AdsReportManager.getInstance().isInit(), 5));
        // Each registered SDK platform is built through its no-argument constructor; isFastApp
        // must be true exactly when its PLAT_IDS hold 998 or 872, and the failure message names
        // the class.
        for (Class<? extends AdsSdkPlatform> type : AdapterRegistry.getSdkPlatforms()) {
            AdsSdkPlatform platform = type.getDeclaredConstructor().newInstance();
            boolean fastAppIds = Arrays.stream(platform.getPLAT_IDS()).anyMatch(id -> id == 998 || id == 872);
            assertEquals(type.getSimpleName(), fastAppIds, platform.isFastApp());
        }
    }

    @Test
    public void lormeTixInterstitialBidsWithTokenLoadsThePayloadAndFillsTheWinUrl() {
        // The unit bids 2.0 against a floor of 0.5 and the slot has no waterfall entry, so the bid
        // wins and the load callback carries ecpm 2.
        LormeTixAdServer.units.setBid("LTX_UNIT", 2.0);
        GameAct act = start(slot("LTX_INTER", 1, "",
                "{\"platformId\":419,\"adIdVals\":\"ltx-app,LTX_UNIT\",\"floorPrice\":0.5}"));
        assertTrue(waitFor(() -> loaded("LTX_INTER"), 20));
        assertEquals(1, count(act, "69", "{\"ecpm\":2,\"adzType\":1}"));
        // The win URL has to reach NoticeHost within 5 seconds after the load.
        assertTrue(waitFor(() -> NoticeHost.notices.contains("/lormetix/419/win?pt=2"), 5));
        AdsManager.getInstance().showInterstitial("LTX_INTER");
        // The show callback with result 1 must come first; the close callback "65" may take up to
        // 20 seconds.
        assertTrue(waitFor(() -> count(act, "64", "\"result\":1") == 1, 5));
        assertTrue(waitFor(() -> count(act, "65", "{") == 1, 20));
    }

    @Test
    public void lormeTixBidBelowTheWaterfallLosesWithTheLossUrlFilled() {
        // A bid of 1.0 loses to platform 111's waterfall price of 3.0: the loss URL is filled, no
        // win URL is sent, and the load reports ecpm 3.
        LormeTixAdServer.units.setBid("LTX_UNIT", 1.0);
        GameAct act = start(slot("LTX_INTER", 1, "{\"platId\":111,\"priority\":1,\"percent\":1,\"price\":3.0,"
                + "\"adIdVals\":\"vungle-app,INTER_X\"}", "{\"platformId\":419,\"adIdVals\":\"ltx-app,LTX_UNIT\"}"));
        assertTrue(waitFor(() -> NoticeHost.notices.contains("/lormetix/419/loss?cur=USD&pt=2&ps=2"), 20));
        // Matching on the whole list as a string rules out any win path for 419, not just one
        // exact URL.
        assertFalse(NoticeHost.notices.toString().contains("/419/win"));
        assertEquals(1, count(act, "69", "{\"ecpm\":3,\"adzType\":1}"));
    }

    @Test
    public void lormeTixRewardedFromTheBidRewards() {
        // A bid of 3.0 clears the 0.5 floor; the flag 3 given to showVideo must come back once in
        // callback "67" together with result 1.
        LormeTixAdServer.units.setBid("LTX_RV", 3.0);
        GameAct act = start(slot("LTX_VIDEO", 4, "",
                "{\"platformId\":419,\"adIdVals\":\"ltx-app,LTX_RV\",\"floorPrice\":0.5}"));
        assertTrue(waitFor(() -> loaded("LTX_VIDEO"), 20));
        AdsManager.getInstance().showVideo("LTX_VIDEO", 3);
        assertTrue(waitFor(() -> count(act, "67", "\"videoFlag\":3") == 1, 20));
        assertEquals(1, count(act, "67", "\"result\":1"));
    }

    @Test
    public void lormeTixRewardedFromTheWaterfallRewards() {
        // No bid entries here, so platform 420 fills from the waterfall alone at price 0.7, and
        // the flag 4 must come back.
        GameAct act = start(slot("LTX_VIDEO", 4, "{\"platId\":420,\"priority\":1,\"percent\":1,\"price\":0.7,"
                + "\"adIdVals\":\"ltx-app,LTX_WF\"}", ""));
        assertTrue(waitFor(() -> loaded("LTX_VIDEO"), 20));
        AdsManager.getInstance().showVideo("LTX_VIDEO", 4);
        assertTrue(waitFor(() -> count(act, "67", "\"videoFlag\":4") == 1, 20));
        assertEquals(1, count(act, "67", "\"result\":1"));
    }

    @Test
    public void ortbBannerShowsTheHtmlAndSendsTheBillingUrlOnView() {
        GameAct act = start(slot("ORTB_BANNER", 0, "", ortb(1, 0)));
        assertTrue(waitFor(() -> loaded("ORTB_BANNER"), 20));
        // Loading alone must not bill; the billing URL is only expected once the banner is shown.
        assertFalse(NoticeHost.notices.toString().contains("/dsp55/9001/bill"));
        AdsManager.getInstance().showBanner("ORTB_BANNER");
        assertTrue(waitFor(() -> find(content(act), WebView.class) != null, 5));
        WebView webView = find(content(act), WebView.class);
        // The markup must hold the slot code and the seat-7 id from ortb(), which ties the HTML to
        // the bid for this slot.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Ad ORTB_BANNER seat-7"));
        assertTrue(waitFor(() -> NoticeHost.notices.toString().contains("/dsp55/9001/bill?bid="), 5));
        // a script redirect with no touch opens nothing and is no click
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://dsp55.invalid/9001/redirect"));
        // A down and up touch comes first, so the click URL that follows counts as a click and
        // callback "71" is counted once.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://dsp55.invalid/9001/click");
        assertTrue(waitFor(() -> count(act, "71", "\"adzType\":0") == 1, 5));
    }

    @Test
    public void ortbInterstitialShowsAnOverlayThatItsCloseButtonEnds() {
        GameAct act = start(slot("ORTB_INTER", 1, "", ortb(1, 1)));
        assertTrue(waitFor(() -> loaded("ORTB_INTER"), 20));
        AdsManager.getInstance().showInterstitial("ORTB_INTER");
        assertTrue(waitFor(() -> count(act, "64", "\"result\":1") == 1, 5));
        WebView webView = find(content(act), WebView.class);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Ad ORTB_INTER seat-7"));
        // The close button sits in the WebView's parent overlay and must carry a background
        // drawable.
        Button close = find((View) webView.getParent(), Button.class);
        assertNotNull(close.getBackground());
        close.performClick();
        assertTrue(waitFor(() -> count(act, "65", "{") == 1, 5));
        // After the close no WebView is left under the content root, so the overlay was taken
        // down.
        assertNull(find(content(act), WebView.class));
    }

    @Test
    public void ortbNativeBannerRendersTheAssets() {
        // Material 2 gives a NativeBannerView instead of a WebView, with its title built from the
        // slot code and seat and a call to action reading Open.
        GameAct act = start(slot("ORTB_NATIVE", 0, "", ortb(2, 0)));
        assertTrue(waitFor(() -> loaded("ORTB_NATIVE"), 20));
        AdsManager.getInstance().showBanner("ORTB_NATIVE");
        assertTrue(waitFor(() -> find(content(act), NativeBannerView.class) != null, 5));
        NativeBannerView view = find(content(act), NativeBannerView.class);
        assertEquals("Ad ORTB_NATIVE seat-7", ((TextView) view.getTitleView()).getText().toString());
        assertEquals("Open", ((TextView) view.getCallToActionView()).getText().toString());
        assertTrue(waitFor(() -> NoticeHost.notices.toString().contains("/dsp55/9001/bill?bid="), 5));
        // A tap on the title view alone has to count as a click.
        view.getTitleView().performClick();
        assertTrue(waitFor(() -> count(act, "71", "\"adzType\":0") == 1, 5));
    }

    @Test
    public void apiBannerSourceIdsComeFromThePlatId() {
        // 521 serves source 21 with fixed ids, after its start-up; 532 takes the app id "1"
        GameAct act = start(slot("API_21", 0, "{\"platId\":521,\"priority\":1,\"percent\":1,\"price\":0.3,"
                + "\"adIdVals\":\"x,y\"}", ""), slot("API_32", 0, "{\"platId\":532,\"priority\":1,\"percent\":1,"
                + "\"price\":0.3,\"adIdVals\":\"pid-32\"}", ""));
        // Both slots must load before either is shown; the wait is 30 seconds because both have to
        // finish first.
        assertTrue(waitFor(() -> loaded("API_21") && loaded("API_32"), 30));
        AdsManager.getInstance().showBanner("API_21");
        AdsManager.getInstance().showBanner("API_32");
        assertTrue(waitFor(() -> find(content(act), BannerView.class) != null, 5));
        // Each direct child of the content root is searched for a BannerView and its first
        // TextView's text is added with ';', so the expected string also fixes the children's
        // order: API_21 before API_32.
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < content(act).getChildCount(); i++) {
            BannerView banner = find(content(act).getChildAt(i), BannerView.class);
            if (banner != null) {
                texts.append(find(banner, TextView.class).getText()).append(';');
            }
        }
        assertEquals("Ad 21/1;Ad 32/pid-32;", texts.toString());
    }

    @Test
    public void apiBannerShowsAndReportsTheClick() {
        // The expected text "Ad 28/api-pid" pairs 28 with this slot's adIdVals.
        GameAct act = start(slot("API_BANNER", 0, "{\"platId\":52801,\"priority\":1,\"percent\":1,\"price\":0.3,"
                + "\"adIdVals\":\"api-pid\"}", ""));
        assertTrue(waitFor(() -> loaded("API_BANNER"), 20));
        AdsManager.getInstance().showBanner("API_BANNER");
        assertTrue(waitFor(() -> find(content(act), BannerView.class) != null, 5));
        BannerView banner = find(content(act), BannerView.class);
        assertEquals("Ad 28/api-pid", find(banner, TextView.class).getText().toString());
        banner.performClick();
        assertTrue(waitFor(() -> count(act, "71", "\"adzType\":0") == 1, 5));
    }
}
