/*
 * Checks server-side bidding on two banner slots against a fake network server whose per-unit bids
 * the test sets. BIDS has two bidders, so the 2.0 bid must be shown over the 1.5 bid. TIE has one
 * bidder and one waterfall platform at the same price of 2.0, and the bidder must win.
 */
package com.ads;

import static com.ads.AdsTestSupport.startGame;
import static com.ads.AdsTestSupport.texts;
import static com.ads.AdsTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.adv.core.AdsManager;
import com.jh.sdk.AdsRequestManager;
import com.vungle.ads.VungleAdServer;
import com.weltaria.game.GameAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Server-side bidding on banner slots: the bid server asks the network's exchange, the bidders
 * load what they won, and the best cached banner is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsBidTest {
    /**
     * Two slots: BIDS holds bidders only, while TIE holds one bidder and one waterfall entry
     * priced at 2.0.
     */
    private static final String SETTINGS = "{\"slots\":["
            + slot("BIDS", "{\"platformId\":19501,\"adIdVals\":\"v,BID_LOW\",\"floorPrice\":0.1},"
            + "{\"platformId\":19502,\"adIdVals\":\"v,BID_HIGH\",\"floorPrice\":0.1}", "") + ","
            + slot("TIE", "{\"platformId\":19503,\"adIdVals\":\"v,BID_TIE\",\"floorPrice\":0.1}",
            "{\"platId\":196,\"priority\":1,\"percent\":1,\"price\":2.0,\"adIdVals\":\"v,WF_TIE\"}") + "]}";

    /**
     * Wraps the given bid and waterfall entry lists into one slot object. The code serves as both
     * adzCode and adzId, and the timing fields are the same for every slot.
     */
    private static String slot(String code, String bids, String waterfall) {
        return "{\"adzCode\":\"" + code + "\",\"adzId\":\"" + code + "\",\"adzType\":0,\"skipOutTime\":10,\"bidTimeOut\":2,"
                + "\"banCloseTime\":5,\"bidAdvanceTime\":10,\"bidPlatVirIds\":[" + bids + "],\"adPlatDistribConfigs\":[" + waterfall + "]}";
    }

    @Before
    public void setUp() {
        AdsTestSupport.boot();
    }

    @Test
    public void highestBidIsShownAndServerBidBeatsWaterfallAtEqualPrice() {
        VungleAdServer.units.setBid("BID_LOW", 1.5);
        VungleAdServer.units.setBid("BID_HIGH", 2.0);
        VungleAdServer.units.setBid("BID_TIE", 2.0);
        GameAct act = startGame();
        AdsRequestManager.getInstance().start(act, SETTINGS);
        View content = act.findViewById(android.R.id.content);
        // Both slots must finish loading within 30 s before either one is shown.
        assertTrue(waitFor(() -> AdsRequestManager.getInstance().getController("BIDS").isLoaded()
                && AdsRequestManager.getInstance().getController("TIE").isLoaded(), 30));
        // the tie slot caches both its waterfall and its bid banner before it shows
        AdsTestSupport.runFor(3);
        AdsManager.getInstance().showBanner("BIDS");
        AdsManager.getInstance().showBanner("TIE");
        assertTrue(waitFor(() -> texts(content).contains("Ad BID_HIGH") && texts(content).contains("Ad BID_TIE"), 5));
        // The losing banners' texts must be absent from the content tree once the winners are
        // visible.
        assertFalse(texts(content).contains("Ad BID_LOW"));
        assertFalse(texts(content).contains("Ad WF_TIE"));
    }
}
