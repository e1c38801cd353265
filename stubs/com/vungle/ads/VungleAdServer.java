/* Stand-in for the Vungle (Liftoff) ads SDK, com.vungle.ads: only the members the project calls. */
package com.vungle.ads;

import android.os.Handler;
import android.os.Looper;

import com.jh.biddingkit.remote.BidServer;
import com.jh.biddingkit.remote.NoticeHost;

import adserver.AdUnits;
import bidding.BidResult;

/**
 * Stand-in of Vungle's ad server and exchange. Every placement fills unless it is set to NO_FILL
 * (fails) or SILENT (never answers). A placement bids in server-side auctions only with a price
 * set for it; the bid's markup names the placement, and its win, loss and billing urls go to the
 * notice host on this machine (loopback). Answers come on the main thread.
 */
public final class VungleAdServer {
    public static final int FILL = 0, NO_FILL = 1, SILENT = 2;
    /** How long a played ad runs before the user closes it. */
    public static final long AD_DURATION_MS = 5000;
    /** Network id of Vungle in bid requests. */
    static final String NETWORK_ID = "7";

    public static final AdUnits units = new AdUnits();
    static final Handler main = new Handler(Looper.getMainLooper());

    static {
        BidServer.registerExchange(NETWORK_ID, (slotPlatId, request) -> {
            Double price = units.bids.get(request.getPlacementId());
            if (price == null || request.getToken() == null) {
                return null;
            }
            String markup = "markup:" + request.getPlacementId();
            String host = NoticeHost.url() + "/vungle/" + slotPlatId, query = "?placement=" + request.getPlacementId();
            return new BidResult(slotPlatId, price, markup, markup, host + "/win" + query, host + "/loss" + query, host + "/bill" + query, "bid-" + slotPlatId);
        });
    }

    private VungleAdServer() {
    }

    static int fill(String placementId) {
        Integer fill = placementId == null ? null : units.fills.get(placementId);
        return fill == null ? FILL : fill;
    }

    /** Answers a load of the ad: loaded, failed with no fill, or nothing. */
    static void answerLoad(BaseAd ad, BaseAdListener listener) {
        int fill = fill(ad.placementId);
        if (fill == SILENT) {
            return;
        }
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (fill == FILL) {
                ad.loaded = true;
                listener.onAdLoaded(ad);
            } else {
                listener.onAdFailedToLoad(ad, new VungleError(10001, "No fill for " + ad.placementId));
            }
        });
    }
}
