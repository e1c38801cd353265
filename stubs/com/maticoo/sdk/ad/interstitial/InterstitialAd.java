/* Stand-in for the Maticoo ads SDK, com.maticoo.sdk: only the members the project calls. */
package com.maticoo.sdk.ad.interstitial;

import com.maticoo.sdk.core.FullscreenPlacements;

/**
 * Interstitials, one per placement (FullscreenPlacements).
 */
public class InterstitialAd {
    private static final FullscreenPlacements<InterstitialAdListener> placements = new FullscreenPlacements<>(
            InterstitialAdListener::onAdLoadSuccess, InterstitialAdListener::onAdLoadFailed,
            InterstitialAdListener::onAdDisplayFailed, InterstitialAdListener::onAdDisplayed,
            InterstitialAdListener::onAdClosed);

    public static void setAdListener(String placementId, InterstitialAdListener listener) {
        placements.setListener(placementId, listener);
    }

    public static void loadAd(String placementId) {
        loadAd(placementId, null);
    }

    public static void loadAd(String placementId, String bidId) {
        placements.load(placementId, bidId);
    }

    public static boolean isReady(String placementId) {
        return placements.isReady(placementId);
    }

    public static void showAd(String placementId) {
        placements.show(placementId);
    }

    public static void destroy(String placementId) {
        placements.destroy(placementId);
    }
}
