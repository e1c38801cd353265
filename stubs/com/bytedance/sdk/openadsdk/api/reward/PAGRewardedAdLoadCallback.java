/* Stand-in for the Pangle ads SDK, com.bytedance.sdk.openadsdk.api: only the members the project calls. */
package com.bytedance.sdk.openadsdk.api.reward;

import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

public interface PAGRewardedAdLoadCallback {
    void onAdLoaded(PAGRewardedAd ad);

    void onError(PAGErrorModel error);
}
