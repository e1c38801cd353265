/* Stand-in for the Maticoo ads SDK, com.maticoo.sdk: only the members the project calls. */
package com.maticoo.sdk.ad.video;

import com.maticoo.sdk.ad.utils.error.Error;

public interface RewardedVideoListener {
    void onRewardedVideoAdLoadSuccess(String placementId);

    void onRewardedVideoAdLoadFailed(String placementId, Error error);

    void onRewardedVideoAdStarted(String placementId);

    void onRewardedVideoAdShowed(String placementId);

    void onRewardedVideoAdShowFailed(String placementId, Error error);

    void onRewardedVideoAdClicked(String placementId);

    void onRewardedVideoAdRewarded(String placementId);

    void onRewardedVideoAdCompleted(String placementId);

    void onRewardedVideoAdClosed(String placementId);
}
