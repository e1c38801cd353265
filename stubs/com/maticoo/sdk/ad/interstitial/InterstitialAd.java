/* Stand-in for the Maticoo ads SDK, com.maticoo.sdk: only the members the project calls. */
package com.maticoo.sdk.ad.interstitial;

import com.maticoo.sdk.ad.utils.error.Error;
import com.maticoo.sdk.core.MaticooAdServer;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Interstitials, one per placement (a null placement has none). showAd plays the loaded ad for
 * MaticooAdServer.AD_DURATION_MS, then the user closes it.
 */
public class InterstitialAd {
    private static final Map<String, InterstitialAdListener> listeners = new ConcurrentHashMap<>();
    private static final Set<String> ready = ConcurrentHashMap.newKeySet();

    public static void setAdListener(String placementId, InterstitialAdListener listener) {
        if (placementId != null) {
            if (listener == null) {
                listeners.remove(placementId);
            } else {
                listeners.put(placementId, listener);
            }
        }
    }

    public static void loadAd(String placementId) {
        loadAd(placementId, null);
    }

    public static void loadAd(String placementId, String bidId) {
        MaticooAdServer.load(placementId, bidId, new MaticooAdServer.LoadCallback() {
            @Override
            public void onLoaded() {
                ready.add(placementId);
                InterstitialAdListener listener = listeners.get(placementId);
                if (listener != null) {
                    listener.onAdLoadSuccess(placementId);
                }
            }

            @Override
            public void onFailed(Error error) {
                InterstitialAdListener listener = placementId == null ? null : listeners.get(placementId);
                if (listener != null) {
                    listener.onAdLoadFailed(placementId, error);
                }
            }
        });
    }

    public static boolean isReady(String placementId) {
        return placementId != null && ready.contains(placementId);
    }

    public static void showAd(String placementId) {
        InterstitialAdListener listener = placementId == null ? null : listeners.get(placementId);
        if (!isReady(placementId)) {
            if (listener != null) {
                listener.onAdDisplayFailed(placementId, new Error(301, "ad not ready"));
            }
            return;
        }
        ready.remove(placementId);
        MaticooAdServer.main.post(() -> {
            if (listener != null) {
                listener.onAdDisplayed(placementId);
            }
        });
        MaticooAdServer.main.postDelayed(() -> {
            if (listener != null) {
                listener.onAdClosed(placementId);
            }
        }, MaticooAdServer.AD_DURATION_MS);
    }

    public static void destroy(String placementId) {
        if (placementId != null) {
            ready.remove(placementId);
            listeners.remove(placementId);
        }
    }
}
