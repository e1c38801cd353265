package com.ads.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.mbridge.msdk.MBridgeAdServer;
import com.mbridge.msdk.out.MBBannerView;
import com.jh.view.NativeBannerView;

import loopback.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each Mintegral job from the ads manager through the stand-in to the game's numbered callbacks:
 * 71 click (with the slot type), 64/65 interstitial shown/closed, 67 video result.
 */
@RunWith(RobolectricTestRunner.class)
public class MintegralJobsTest {
    private static final String[] NONE = {};

    private MtgAds ads;
    private LoopbackServer server;

    /** As ./start runs the app: the code's hosts point at the loopback server. */
    @Before
    public void loopbackOn() throws Exception {
        server = LoopbackServer.start(0);
        System.setProperty(LoopbackServer.SETTING, server.url());
    }

    @After
    public void loopbackOff() {
        server.stop();
        System.clearProperty(LoopbackServer.SETTING);
    }

    private MtgAds start(String slot, String bidUnit, double price) {
        ads = MtgAds.boot();
        if (bidUnit != null) {
            ads.sdkStarted();
            MBridgeAdServer.units.setBid(bidUnit, price);
        }
        return ads.start(slot);
    }

    /** Shows the banner slot until the view is on screen, taps it: the game hears the click. */
    private void bannerClick(Class<? extends View> adView) throws Exception {
        ads.manager().showBanner("BANNER");
        assertTrue(ads.await(() -> ads.find(adView) != null && ads.find(adView).isAttachedToWindow()));
        ads.find(adView).performClick();
        assertEquals(1, ads.count("71", "\"adzType\":0"));
    }

    @Test
    public void bannerWaterfall() throws Exception {
        start(MtgAds.slot(0, "BANNER", new String[]{"661:bn1:0.5"}), null, 0);
        bannerClick(MBBannerView.class);
    }

    @Test
    public void bannerS2S() throws Exception {
        start(MtgAds.slot(0, "BANNER", NONE, "789:bs1"), "bs1", 1.0);
        bannerClick(MBBannerView.class);
    }

    @Test
    public void nativeAsBannerC2S() throws Exception {
        start(MtgAds.slot(0, "BANNER", NONE, "327:nb1"), "nb1", 1.0);
        bannerClick(NativeBannerView.class);
    }

    /** The native ad is rendered into the slot's container with its title; a tap is a click. */
    private void nativeClick() throws Exception {
        assertTrue(ads.await(() -> ads.manager().isVideoReady("NATIVE")));
        ads.manager().showNative("NATIVE");
        assertTrue(ads.await(() -> ads.text("Game of nt1") != null && ads.text("Game of nt1").isAttachedToWindow()));
        View ad = ads.text("Game of nt1");
        while (!ad.hasOnClickListeners()) {
            ad = (View) ad.getParent();
        }
        ad.performClick();
        assertEquals(1, ads.count("71", "\"adzType\":2"));
    }

    @Test
    public void nativeWaterfall() throws Exception {
        start(MtgAds.slot(2, "NATIVE", new String[]{"821:nt1:0.5"}), null, 0);
        nativeClick();
    }

    @Test
    public void nativeC2S() throws Exception {
        start(MtgAds.slot(2, "NATIVE", NONE, "327:nt1"), "nt1", 1.0);
        nativeClick();
    }

    /** Shown: the game hears 64 (shown); when the user closes it, 65. */
    private void interstitial() throws Exception {
        assertTrue(ads.await(() -> ads.manager().isVideoReady("INTERSTITAL")));
        ads.manager().showInterstitial("INTERSTITAL");
        assertTrue(ads.await(() -> ads.count("64", "\"result\":1") == 1));
        MtgAds.idle(MBridgeAdServer.AD_DURATION_MS);
        assertEquals(1, ads.count("65", ""));
    }

    @Test
    public void interstitialPlain() throws Exception {
        start(MtgAds.slot(1, "INTERSTITAL", new String[]{"661:in1:0.5"}), null, 0);
        interstitial();
    }

    @Test
    public void interstitialC2S() throws Exception {
        start(MtgAds.slot(1, "INTERSTITAL", NONE, "326:in2"), "in2", 1.0);
        interstitial();
    }

    /** Played to its end and closed: the game hears 67 with the video flag and result 1 (rewarded). */
    private void video() throws Exception {
        assertTrue(ads.await(() -> ads.manager().isVideoReady("VIDEO")));
        ads.manager().showVideo("VIDEO", 7);
        MtgAds.idle(100);
        assertEquals(0, ads.count("67", "\"videoFlag\":7"));
        MtgAds.idle(MBridgeAdServer.AD_DURATION_MS);
        assertEquals(1, ads.count("67", "\"result\":1"));
    }

    @Test
    public void interstitialVideoPlain() throws Exception {
        start(MtgAds.slot(4, "VIDEO", new String[]{"241:iv1:0.5"}), null, 0);
        video();
    }

    @Test
    public void interstitialVideoS2S() throws Exception {
        start(MtgAds.slot(4, "VIDEO", NONE, "240:iv2"), "iv2", 1.0);
        video();
    }

    @Test
    public void rewardedPlain() throws Exception {
        start(MtgAds.slot(4, "VIDEO", new String[]{"661:rv1:0.5"}), null, 0);
        video();
    }

    @Test
    public void rewardedS2S() throws Exception {
        start(MtgAds.slot(4, "VIDEO", NONE, "789:rv2"), "rv2", 1.0);
        video();
    }

    /** The splash lies over the game's content; a tap is a click, and it goes when its time is up. */
    private void splash(String unit) throws Exception {
        assertTrue(ads.await(() -> ads.manager().isVideoReady("SPLASH")));
        ads.manager().showSplash("SPLASH");
        assertTrue(ads.await(() -> ads.text("Game of " + unit) != null));
        View overlay = ads.text("Game of " + unit);
        ViewGroup content = ads.game.findViewById(android.R.id.content);
        assertEquals(content, overlay.getParent().getParent());
        overlay.performClick();
        assertEquals(1, ads.count("71", "\"adzType\":3"));
        MtgAds.idle(MBridgeAdServer.AD_DURATION_MS);
        assertNull(ads.text("Game of " + unit));
    }

    @Test
    public void splashPlain() throws Exception {
        start(MtgAds.slot(3, "SPLASH", new String[]{"661:sp1:0.5"}), null, 0);
        splash("sp1");
    }

    @Test
    public void splashS2S() throws Exception {
        start(MtgAds.slot(3, "SPLASH", NONE, "789:sp2"), "sp2", 1.0);
        splash("sp2");
    }
}
