/*
 * Checks the Mintegral bidding and waterfall rules on the game screen restarted with one
 * interstitial slot. A client-side bid reaches the game at its price and its win notice reaches
 * the server. A bid at the floor gets a loss notice and leaves no ready ad. The waterfall moves
 * past a unit that does not fill to the next unit.
 */
package com.ads.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mbridge.msdk.MBridgeAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the Mintegral jobs rest on: the client-side bid before the load, its price (the SDK's
 * thousandths) and its win/loss notice, and the waterfall's way past a unit that does not fill.
 */
@RunWith(RobolectricTestRunner.class)
public class MintegralRulesTest {

    /**
     * Reads the server's notice list while holding its monitor and returns the first notice with
     * the prefix, or null, which lets the tests assert that no notice of a kind arrived.
     */
    private static String notice(String prefix) {
        synchronized (MBridgeAdServer.notices) {
            for (String notice : MBridgeAdServer.notices) {
                if (notice.startsWith(prefix)) return notice;
            }
        }
        return null;
    }

    @Test
    public void c2sBidComesFirstItsPriceIsPerThousandAndTheWinnerIsTold() {
        // The SDK is started and the bid is set before start(), so the slot's first bid already
        // sees the price of 2.5.
        MtgAds ads = MtgAds.boot().sdkStarted();
        MBridgeAdServer.units.setBid("in2", 2.5);
        ads.start(MtgAds.slot(1, "INTERSTITAL", new String[]{}, "326:in2"));
        assertTrue(ads.await(() -> ads.manager().isVideoReady("INTERSTITAL")));
        // Exactly one 69 callback carries 2.5, the price set above, so the bid's price reaches the
        // game once.
        assertEquals(1, ads.count("69", "\"ecpm\":2.5"));
        assertTrue(ads.await(() -> notice("win token-in2-") != null));
        assertNull(notice("loss"));
    }

    @Test
    public void c2sBidAtTheFloorLosesAndIsToldSo() {
        MtgAds ads = MtgAds.boot().sdkStarted();
        // 0.01 equals the floorPrice that slot() writes for every bid platform, so this bid does
        // not beat the floor.
        MBridgeAdServer.units.setBid("in2", 0.01);
        ads.start(MtgAds.slot(1, "INTERSTITAL", new String[]{}, "326:in2"));
        assertTrue(ads.await(() -> notice("loss token-in2-") != null));
        assertTrue(notice("loss").endsWith("price_not_highest"));
        // After one more second on the looper, the slot must still hold no ready ad.
        MtgAds.idle(1000);
        assertFalse(ads.manager().isVideoReady("INTERSTITAL"));
    }

    @Test
    public void waterfallGoesPastAUnitThatDoesNotFill() {
        MtgAds ads = MtgAds.boot();
        // in1 has priority 1 and price 0.9 but does not fill, so the slot falls through to in3,
        // which has priority 2.
        MBridgeAdServer.units.setFill("in1", MBridgeAdServer.NO_FILL);
        ads.start(MtgAds.slot(1, "INTERSTITAL", new String[]{"661:in1:0.9", "804:in3:0.5"}));
        assertTrue(ads.await(() -> ads.manager().isVideoReady("INTERSTITAL")));
        ads.manager().showInterstitial("INTERSTITAL");
        assertTrue(ads.await(() -> ads.count("64", "\"result\":1") == 1));
        // The eCPM of 0.5 is in3's waterfall price, which shows that the ad that was shown came
        // from the second unit.
        assertEquals(1, ads.count("69", "\"ecpm\":0.5"));
    }
}
