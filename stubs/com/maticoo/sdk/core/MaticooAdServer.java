/* Stand-in for the Maticoo ads SDK, com.maticoo.sdk: only the members the project calls. */
package com.maticoo.sdk.core;

import android.os.Handler;
import android.os.Looper;

import com.jh.biddingkit.remote.BidServer;
import com.jh.biddingkit.remote.NoticeHost;
import com.maticoo.sdk.ad.utils.error.Error;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import adserver.AdUnits;
import bidding.BidResult;

/**
 * Stand-in of Maticoo's ad server and exchange. Every placement fills unless it is set to NO_FILL
 * (fails) or SILENT (never answers). A placement bids in server-side auctions only with a price
 * set for it, and only on a token the SDK issued for it; a load with a bid id needs an unused
 * bid of that placement. A bid's win, loss and billing urls go to the notice host on this machine
 * (loopback). Answers come on the main thread.
 */
public final class MaticooAdServer {
    public static final int FILL = 0, NO_FILL = 1, SILENT = 2;
    /** How long a played ad runs before the user closes it. */
    public static final long AD_DURATION_MS = 5000;
    /** Network id of Maticoo in bid requests. */
    static final String NETWORK_ID = "163";
    public static final Handler main = new Handler(Looper.getMainLooper());

    public static final AdUnits units = new AdUnits();
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> bidPlacements = new ConcurrentHashMap<>();
    private static final AtomicInteger bidCount = new AtomicInteger();

    public interface LoadCallback {
        void onLoaded();

        void onFailed(Error error);
    }

    static {
        BidServer.registerExchange(NETWORK_ID, (slotPlatId, request) -> {
            String placementId = request.getPlacementId();
            Double price = placementId == null ? null : units.bids.get(placementId);
            String token = request.getToken();
            if (price == null || token == null || !tokens.remove(token) || !token.startsWith("mtc-" + placementId + "-")) {
                return null;
            }
            String bidId = "mtc-bid-" + bidCount.incrementAndGet();
            bidPlacements.put(bidId, placementId);
            String host = NoticeHost.url() + "/maticoo/" + slotPlatId;
            return new BidResult(slotPlatId, price, "", "", host + "/win?bid=" + bidId, host + "/loss?bid=" + bidId, host + "/bill?bid=" + bidId, bidId);
        });
    }

    private MaticooAdServer() {
    }

    static String issueToken(String placementId, long timestamp) {
        String token = "mtc-" + placementId + "-" + timestamp;
        tokens.add(token);
        return token;
    }

    /**
     * Answers a load of the placement on the main thread, unless it is silent. A bid id, when
     * given, must be an unused bid of this placement.
     */
    public static void load(String placementId, String bidId, LoadCallback callback) {
        Integer fill = placementId == null ? null : units.fills.get(placementId);
        if (fill != null && fill == SILENT) {
            return;
        }
        boolean bidOk = bidId == null || (placementId != null && placementId.equals(bidPlacements.remove(bidId)));
        main.post(() -> {
            if (!bidOk) {
                callback.onFailed(new Error(204, "no bid " + bidId + " for " + placementId));
            } else if (placementId != null && (fill == null || fill == FILL)) {
                callback.onLoaded();
            } else {
                callback.onFailed(new Error(201, "no fill for " + placementId));
            }
        });
    }
}
