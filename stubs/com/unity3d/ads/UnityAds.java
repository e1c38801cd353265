/* Stand-in for the Unity Ads SDK, com.unity3d.ads and com.unity3d.services.banners: only the members the project calls. */
package com.unity3d.ads;

import android.content.Context;
import android.text.TextUtils;

public class UnityAds {

    public enum UnityAdsInitializationError {
        INVALID_ARGUMENT
    }

    /** Starts the SDK with the game id; an empty one fails. */
    public static void initialize(Context context, String gameId, IUnityAdsInitializationListener listener) {
        UnityAdServer.main.post(() -> {
            if (TextUtils.isEmpty(gameId)) {
                listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "game id missing");
            } else {
                UnityAdServer.gameId = gameId;
                listener.onInitializationComplete();
            }
        });
    }
}
