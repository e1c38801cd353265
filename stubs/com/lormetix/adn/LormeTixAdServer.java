/* Stand-in for the LormeTix ADN SDK (the maker's own ad network), com.lormetix.adn: only the members the project calls. */
package com.lormetix.adn;

import android.os.Handler;
import android.os.Looper;

import com.jh.biddingkit.remote.BidServer;
import com.jh.biddingkit.remote.NoticeHost;
import com.lormetix.adn.ads.LormeTixAd;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import adserver.AdUnits;
import bidding.BidResult;

/**
 * Stand-in of the LormeTix ADN ad server and exchange. A waterfall unit fills unless it is set to
 * NO_FILL. In server-side auctions a unit bids only at a price set for it, and only for a bidder
 * token the SDK issued; the bid's payload is what a load of that unit must bring. The win and loss
 * urls carry the auction macros the adapters fill; they and the billing url go to the notice host
 * on this machine (loopback). Answers come on the main thread.
 */
public final class LormeTixAdServer {
    public static final int FILL = 0, NO_FILL = 1;
    /** How long a shown ad runs before the user closes it. */
    public static final long AD_DURATION_MS = 5000;
    /** Network id of LormeTix in bid requests. */
    static final String NETWORK_ID = "217";
    public static final Handler main = new Handler(Looper.getMainLooper());

    public static final AdUnits units = new AdUnits();
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Payload of each bid made, with its unit and price. */
    private static final Map<String, Object[]> payloads = new ConcurrentHashMap<>();
    private static final AtomicInteger counter = new AtomicInteger();

    static {
        BidServer.registerExchange(NETWORK_ID, (slotPlatId, request) -> {
            Double price = units.bids.get(String.valueOf(request.getPlacementId()));
            if (price == null || !tokens.contains(String.valueOf(request.getToken()))) {
                return null;
            }
            String payload = "ltx-bid-" + counter.incrementAndGet() + ":" + request.getPlacementId();
            payloads.put(payload, new Object[]{request.getPlacementId(), price});
            String host = NoticeHost.url() + "/lormetix/" + slotPlatId;
            return new BidResult(slotPlatId, price, payload, "", host + "/win?pt=${AUCTION_MIN_TO_WIN_PLACEMENT_TYPE}",
                    host + "/loss?cur=${AUCTION_CURRENCY}&pt=${AUCTION_PLACEMENT_TYPE}&ps=${AUCTION_PRICE_STRATEGY_TYPE}",
                    host + "/bill", payload);
        });
    }

    private LormeTixAdServer() {
    }

    public static String issueToken(String appId) {
        String token = "ltx-token-" + appId + "-" + counter.incrementAndGet();
        tokens.add(token);
        return token;
    }

    /**
     * The ad a load of the unit gets, or null: with a payload, the ad of that bid (once, and only
     * for its unit); without one, the unit's waterfall fill at no revenue.
     */
    public static LormeTixAd load(String unitId, String payload) {
        if (payload != null) {
            Object[] bid = payloads.remove(payload);
            return bid != null && unitId.equals(bid[0]) ? new LormeTixAd((Double) bid[1], "ltx-creative-" + unitId) : null;
        }
        Integer fill = units.fills.get(unitId);
        return fill == null || fill == FILL ? new LormeTixAd(0, "ltx-creative-" + unitId) : null;
    }
}
