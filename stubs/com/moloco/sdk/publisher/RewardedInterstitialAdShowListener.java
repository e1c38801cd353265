/* Stand-in for the Moloco ads SDK, com.moloco.sdk.publisher: only the members the project calls. */
package com.moloco.sdk.publisher;

public interface RewardedInterstitialAdShowListener {
    void onAdShowSuccess(MolocoAd ad);

    void onAdShowFailed(MolocoAdError error);

    void onRewardedVideoStarted(MolocoAd ad);

    void onRewardedVideoCompleted(MolocoAd ad);

    void onUserRewarded(MolocoAd ad);

    void onAdClicked(MolocoAd ad);

    void onAdHidden(MolocoAd ad);
}
