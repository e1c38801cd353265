/* Stand-in for the Unity Ads SDK, com.unity3d.ads and com.unity3d.services.banners: only the members the project calls. */
package com.unity3d.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of Unity's ad server. Every banner placement fills unless it is set to NO_FILL;
 * answers come on the main thread. It keeps the metadata the app committed (consent and
 * child-directed flags) and whether the SDK was started.
 */
public final class UnityAdServer {
    public static final int FILL = 0, NO_FILL = 1;
    public static final Handler main = new Handler(Looper.getMainLooper());
    private static final Map<String, Integer> fills = new ConcurrentHashMap<>();
    /** Committed metadata, by key. */
    public static final Map<String, Object> metaData = new ConcurrentHashMap<>();
    static volatile String gameId;

    private UnityAdServer() {
    }

    public static void setFill(String placementId, int fill) {
        fills.put(placementId, fill);
    }

    public static void reset() {
        fills.clear();
        metaData.clear();
        gameId = null;
    }

    /** True when the placement fills, once the SDK has started. */
    public static boolean fills(String placementId) {
        Integer fill = fills.get(placementId);
        return gameId != null && placementId != null && (fill == null || fill == FILL);
    }
}
