/* Stand-in for the Fyber (DT Exchange) Inneractive SDK, com.fyber.inneractive.sdk.external: only the members the project calls. */
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of Fyber's ad server: every spot fills unless set to NO_FILL (fails) or SILENT (never
 * answers); a spot can also fill only at or under a price (its floor must not exceed it). Played
 * videos run AD_DURATION_MS. Answers come on the main thread.
 */
public final class FyberAdServer {
    public static final int FILL = 0, NO_FILL = 1, SILENT = 2;
    public static final long AD_DURATION_MS = 5000;

    private static final Map<String, Integer> fills = new ConcurrentHashMap<>();
    private static final Map<String, Double> prices = new ConcurrentHashMap<>();
    static final Handler main = new Handler(Looper.getMainLooper());

    private FyberAdServer() {
    }

    public static void setFill(String spotId, int fill) {
        fills.put(spotId, fill);
    }

    /** The highest floor the spot still fills at. */
    public static void setPrice(String spotId, double price) {
        prices.put(spotId, price);
    }

    public static void reset() {
        fills.clear();
        prices.clear();
    }

    static int fill(String spotId, double floor) {
        Integer fill = fills.get(spotId);
        if (fill != null) {
            return fill;
        }
        Double price = prices.get(spotId);
        return price != null && floor > price ? NO_FILL : FILL;
    }
}
