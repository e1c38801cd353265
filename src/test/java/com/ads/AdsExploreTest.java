package com.ads;

import static com.ads.AdsTestSupport.count;
import static com.ads.AdsTestSupport.startGame;
import static com.ads.AdsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adv.core.AdsManager;
import com.common.common.utils.SharedPreferencesUtil;
import com.jh.sdk.AdsRequestManager;
import com.vungle.ads.VungleAdServer;
import com.weltaria.game.GameAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The explore / cluster interstitial controllers on a price ladder of one network: three rungs
 * (virtual ids of Vungle 111) at 0.5, 1.0 and 2.0, the top one without ads.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExploreTest {

    private static String settings(String code, String controller) {
        return "{\"slots\":[{\"adzCode\":\"" + code + "\",\"adzId\":\"" + code + "\",\"adzType\":1,\"controller\":\"" + controller + "\","
                + "\"skipOutTime\":30,\"reqOutTime\":120,\"bidTimeOut\":2,\"adPlatDistribConfigs\":["
                + "{\"platId\":11101,\"priority\":1,\"percent\":1,\"price\":0.5,\"initBidGroup\":1,\"adIdVals\":\"v,EXP_LOW\"},"
                + "{\"platId\":11102,\"priority\":1,\"percent\":1,\"price\":1.0,\"adIdVals\":\"v,EXP_MID\"},"
                + "{\"platId\":11103,\"priority\":1,\"percent\":1,\"price\":2.0,\"adIdVals\":\"v,EXP_HIGH\"}]}]}";
    }

    @Before
    public void setUp() {
        AdsTestSupport.boot();
        VungleAdServer.units.setFill("EXP_HIGH", VungleAdServer.NO_FILL);
    }

    private static String pref(String key) {
        return SharedPreferencesUtil.getInstance().getString(key, "");
    }

    /** Starts the slot, lets its explore settle, shows it; the game hears one shown interstitial. */
    private static void loadAndShow(String code, String controller, java.util.function.BooleanSupplier settled) {
        GameAct act = startGame();
        AdsRequestManager.getInstance().start(act, settings(code, controller));
        assertTrue(waitFor(settled, 30));
        AdsManager.getInstance().showInterstitial(code);
        assertTrue(waitFor(() -> count(act, "64", "\"result\":1") == 1, 5));
    }

    @Test
    public void exploreClimbsToTheBestRungThatFillsAndShowsIt() {
        // the explore price climbs 0.5 -> 1.0 and stays there, as 2.0 has no ad
        loadAndShow("EXPLORE", "explore", () -> pref("interstitialnew_exploratory_price").equals("1.0"));
        assertEquals("1.0", pref("interstitialnew_exploratory_price"));
    }

    @Test
    public void mixClusterClimbsThenShowsTheBestCachedRung() {
        loadAndShow("MIX", "mix", () -> pref("interstitialnew_exploratory_price").equals("1.0"));
        assertEquals("1.0", pref("interstitialnew_exploratory_price"));
    }

    @Test
    public void repeatExploreRaisesFloorsAndShowsTheBestCachedRung() {
        // every rung is asked again at the floor times 1.1 until it has its one cached ad; the
        // empty top rung gives up after three failures
        loadAndShow("REPEAT", "repeat", () -> AdsTestSupport.runFor(8));
        assertEquals("1.0", pref("interstitialLAST_SHOW_PLAT_PRICE"));
        assertEquals(11102, SharedPreferencesUtil.getInstance().getInt("interstitialLAST_SHOW_PLAT_ID", 0));
    }
}
