/* Stand-in for Meta Audience Network SDK, com.facebook.ads: only the members the project calls. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import com.jh.biddingkit.remote.BidServer;
import com.jh.biddingkit.remote.NoticeHost;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import bidding.BidResult;

/**
 * Stand-in of Meta's bidding service and ad server. A placement bids only with a price set for
 * it and only on a bidder token the SDK issued; the bid's payload loads the placement's ad once.
 * A load with any other payload fails. A bid's win, loss and billing urls go to the notice host on
 * this machine (loopback). Answers come on the main thread.
 */
public final class FacebookAdServer {
    /** How long a shown ad runs before the user closes it. */
    public static final long AD_DURATION_MS = 5000;
    /** The plat id that the bid requests name (the slot's Meta bidder platform). */
    static final String NETWORK_ID = "737";
    static final Handler main = new Handler(Looper.getMainLooper());

    private static final Map<String, Double> bids = new ConcurrentHashMap<>();
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> payloads = new ConcurrentHashMap<>();
    private static final AtomicInteger count = new AtomicInteger();

    static {
        BidServer.registerExchange(NETWORK_ID, (slotPlatId, request) -> {
            String placementId = request.getPlacementId();
            Double price = placementId == null ? null : bids.get(placementId);
            if (price == null || request.getToken() == null || !tokens.remove(request.getToken())) {
                return null;
            }
            String payload = "fb-bid-" + count.incrementAndGet();
            payloads.put(payload, placementId);
            String host = NoticeHost.url() + "/facebook/" + slotPlatId;
            return new BidResult(slotPlatId, price, payload, "", host + "/win?bid=" + payload, host + "/loss?bid=" + payload, host + "/bill?bid=" + payload, payload);
        });
    }

    private FacebookAdServer() {
    }

    public static void setBid(String placementId, double price) {
        bids.put(placementId, price);
    }

    public static void reset() {
        bids.clear();
    }

    static String issueToken() {
        String token = "fb-token-" + count.incrementAndGet();
        tokens.add(token);
        return token;
    }

    /** Takes an unused bid payload of the placement. */
    static boolean load(String placementId, String payload) {
        return payload != null && placementId != null && placementId.equals(payloads.remove(payload));
    }
}
