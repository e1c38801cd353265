/* Stand-in for the Maticoo ads SDK, com.maticoo.sdk: only the members the project calls. */
package com.maticoo.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.maticoo.sdk.ad.utils.error.Error;

/** Start-up of the SDK and the bidding tokens of its placements. */
public class MaticooAds {
    private static volatile boolean initialized;

    public interface InitCallback {
        void onSuccess();

        void onError(Error error);
    }

    /** Starts the SDK; an empty app key fails. */
    public static void init(Context context, String appKey, InitCallback callback) {
        MaticooAdServer.main.post(() -> {
            if (TextUtils.isEmpty(appKey)) {
                callback.onError(new Error(101, "app key missing"));
            } else {
                initialized = true;
                callback.onSuccess();
            }
        });
    }

    /** A token for one bid request of the placement, once the SDK has started; else null. */
    public static String getBiddingToken(String placementId, long timestamp) {
        return initialized ? MaticooAdServer.issueToken(placementId, timestamp) : null;
    }
}
