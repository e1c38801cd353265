/* Stand-in for the Google Mobile Ads SDK, com.google.android.gms.ads: only the members the project calls. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in of Google's ad server. Every ad unit fills unless it is set to NO_FILL (fails) or
 * SILENT (never answers). Answers come on the main thread.
 */
public final class AdMobAdServer {
    public static final int FILL = 0, NO_FILL = 1, SILENT = 2;
    /** How long a shown ad runs before the user closes it. */
    public static final long AD_DURATION_MS = 5000;
    public static final Handler main = new Handler(Looper.getMainLooper());

    private static final Map<String, Integer> fills = new ConcurrentHashMap<>();
    private static final AtomicInteger responses = new AtomicInteger();

    private AdMobAdServer() {
    }

    public static void setFill(String adUnitId, int fill) {
        fills.put(adUnitId, fill);
    }

    public static void reset() {
        fills.clear();
    }

    /** FILL, NO_FILL or SILENT for a request of the unit. */
    public static int fill(String adUnitId) {
        Integer fill = adUnitId == null ? null : fills.get(adUnitId);
        return fill == null ? FILL : fill;
    }

    /** A new response id. */
    public static String responseId() {
        return "gma-response-" + responses.incrementAndGet();
    }
}
