/* Stand-in for the Maticoo ads SDK, com.maticoo.sdk: only the members the project calls. */
package com.maticoo.sdk.ad.video;

import com.maticoo.sdk.core.FullscreenPlacements;

/**
 * Rewarded videos, one per placement (FullscreenPlacements): played to its end, the video rewards,
 * then the user closes it.
 */
public class RewardedVideoAd {
    private static final FullscreenPlacements<RewardedVideoListener> placements = new FullscreenPlacements<>(
            RewardedVideoListener::onRewardedVideoAdLoadSuccess, RewardedVideoListener::onRewardedVideoAdLoadFailed,
            RewardedVideoListener::onRewardedVideoAdShowFailed, (listener, placementId) -> {
                listener.onRewardedVideoAdShowed(placementId);
                listener.onRewardedVideoAdStarted(placementId);
            }, (listener, placementId) -> {
                listener.onRewardedVideoAdCompleted(placementId);
                listener.onRewardedVideoAdRewarded(placementId);
                listener.onRewardedVideoAdClosed(placementId);
            });

    public static void setAdListener(String placementId, RewardedVideoListener listener) {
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
