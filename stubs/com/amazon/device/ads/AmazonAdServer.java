/* Stand-in for Amazon Publisher Services (APS) ads SDK, com.amazon.device.ads: only the members the project calls. */
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in of Amazon's bidding service. A slot bids only with a price set for it; the bid's price
 * point carries the price in thousandths, and its bid info fetches the ad once. A fetch of
 * anything else fails. Answers come on the main thread.
 */
public final class AmazonAdServer {
    /** How long a shown ad runs before the user closes it. */
    public static final long AD_DURATION_MS = 5000;
    static final Handler main = new Handler(Looper.getMainLooper());

    private static final Map<String, Double> bids = new ConcurrentHashMap<>();
    private static final Map<String, String> bidSlots = new ConcurrentHashMap<>();
    private static final AtomicInteger bidCount = new AtomicInteger();

    private AmazonAdServer() {
    }

    public static void setBid(String slotId, double price) {
        bids.put(slotId, price);
    }

    public static void reset() {
        bids.clear();
        bidSlots.clear();
    }

    /** A bid of the slot, or null when it has no price or APS is not started. */
    static DTBAdResponse bid(String slotId) {
        Double price = slotId == null ? null : bids.get(slotId);
        if (price == null || !AdRegistration.isInitialized()) {
            return null;
        }
        String bidInfo = "aps-bid-" + bidCount.incrementAndGet();
        bidSlots.put(bidInfo, slotId);
        return new DTBAdResponse(String.valueOf(Math.round(price * 1000)), bidInfo, "crid-" + slotId);
    }

    /** Takes an unused bid; false when there is none under this bid info. */
    static boolean fetch(String bidInfo) {
        return bidInfo != null && bidSlots.remove(bidInfo) != null;
    }
}
