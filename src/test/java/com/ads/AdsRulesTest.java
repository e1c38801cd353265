/*
 * Exercises the load rules of the ad controllers against fake Fyber and Vungle servers whose fill
 * each test sets. The first test has a silent platform time out so the next group loads. The
 * second has a no-fill slot fail its show and then load once fill returns. The third passes over a
 * platform with a daily request limit on the next load. Results are read from messages the game
 * receives, counted by kind and by content.
 */
package com.ads;

import static com.ads.AdsTestSupport.count;
import static com.ads.AdsTestSupport.runFor;
import static com.ads.AdsTestSupport.startGame;
import static com.ads.AdsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.adv.core.AdsManager;
import com.fyber.inneractive.sdk.external.FyberAdServer;
import com.jh.sdk.AdsRequestManager;
import com.vungle.ads.VungleAdServer;
import com.weltaria.game.GameAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules under the jobs: request timeouts, no-fill and retry, the daily request cap.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsRulesTest {

    @Before
    public void setUp() {
        AdsTestSupport.boot();
    }

    private static boolean loaded(String adzCode) {
        return AdsRequestManager.getInstance().getController(adzCode).isLoaded();
    }

    @Test
    public void aPlatformThatNeverAnswersTimesOutAndTheNextGroupLoads() {
        FyberAdServer.setFill("SPOT_A", FyberAdServer.SILENT);
        GameAct act = startGame();
        long start = SystemClock.uptimeMillis();
        // Only the group at 0.9 loads, and only after the silent platform's full wait.
        assertTrue(waitFor(() -> count(act, "69", "\"ecpm\":0.9") == 1, 30));
        // the settings give each platform 30 s (skipOutTime)
        assertTrue(SystemClock.uptimeMillis() - start >= 30000);
        // The silent platform's price of 1.2 never appears in any message.
        assertEquals(0, count(act, "69", "\"ecpm\":1.2"));
    }

    @Test
    public void noFillFailsTheShowAndTheRetryLoadsOnceAdsAreBack() {
        VungleAdServer.units.setFill("INTERSTITIAL_A", VungleAdServer.NO_FILL);
        GameAct act = startGame();
        assertTrue(waitFor(() -> count(act, "69", "\"adzType\":1") == 1, 20));
        // The slot got its no-fill answer but holds no ad, so the show that follows is refused
        // with result 0.
        assertFalse(loaded("INTERSTITAL"));
        AdsManager.getInstance().showInterstitial("INTERSTITAL");
        assertEquals(1, count(act, "64", "\"result\":0"));
        VungleAdServer.units.setFill("INTERSTITIAL_A", VungleAdServer.FILL);
        // the waterfall asks again after its request interval
        assertTrue(waitFor(() -> loaded("INTERSTITAL"), 20));
        AdsManager.getInstance().showInterstitial("INTERSTITAL");
        assertTrue(waitFor(() -> count(act, "64", "\"result\":1") == 1, 5));
    }

    @Test
    public void aPlatformAtItsDailyCapIsPassedOver() {
        GameAct act = startGame();
        // 678 comes first by priority and may be asked only once (timesLimit 1); 481 is the
        // fallback at 0.7.
        AdsRequestManager.getInstance().start(act, "{\"slots\":[{\"adzCode\":\"CAP\",\"adzId\":\"CAP\",\"adzType\":4,"
                + "\"skipOutTime\":30,\"reqOutTime\":120,\"adPlatDistribConfigs\":["
                + "{\"platId\":678,\"priority\":1,\"percent\":1,\"price\":1.5,\"timesLimit\":1,\"adIdVals\":\"f,CAP_A\"},"
                + "{\"platId\":481,\"priority\":2,\"percent\":1,\"price\":0.7,\"adIdVals\":\"f,CAP_B\"}]}]}");
        assertTrue(waitFor(() -> count(act, "69", "\"ecpm\":1.5") == 1, 20));
        AdsManager.getInstance().showVideo("CAP", 3);
        assertTrue(waitFor(() -> count(act, "67", "\"videoFlag\":3") == 1, 20));
        // the next load skips 678, which has had its one request today
        assertTrue(waitFor(() -> count(act, "69", "\"ecpm\":0.7") == 1, 20));
        // One more second of running confirms that 678 is not asked again, because its price still
        // appears only once.
        runFor(1);
        assertEquals(1, count(act, "69", "\"ecpm\":1.5"));
    }
}
