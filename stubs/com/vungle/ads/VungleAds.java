/* Stand-in for the Vungle (Liftoff) ads SDK, com.vungle.ads: only the members the project calls. */
package com.vungle.ads;

import android.content.Context;
import android.text.TextUtils;

public class VungleAds {
    private static volatile boolean initialized;

    /** Starts the SDK; an empty app id fails. */
    public static void init(Context context, String appId, InitializationListener listener) {
        VungleAdServer.main.post(() -> {
            if (TextUtils.isEmpty(appId)) {
                listener.onError(new VungleError(6, "App id missing"));
            } else {
                initialized = true;
                listener.onSuccess();
            }
        });
    }

    /** A bid token for server-side bidding, once the SDK has started. */
    public static void getBiddingToken(Context context, BidTokenCallback callback) {
        if (initialized) {
            callback.onBidTokenCollected("vungle-token-" + System.nanoTime());
        } else {
            callback.onBidTokenError("SDK not initialized");
        }
    }
}
