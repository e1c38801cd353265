/* Stand-in for the Pangle ads SDK, com.bytedance.sdk.openadsdk.api: only the members the project calls. */
package com.bytedance.sdk.openadsdk.api.banner;

import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

public interface PAGBannerAdLoadCallback {
    void onAdLoaded(PAGBannerAd ad);

    void onError(PAGErrorModel error);
}
