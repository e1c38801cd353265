/* Stand-in for the Tradplus ads SDK, com.tradplus.ads: only the members the project calls. */
package com.tradplus.ads.open.banner;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

public interface BannerAdListener {
    void onAdLoaded(TPAdInfo info);

    void onAdLoadFailed(TPAdError error);

    void onAdImpression(TPAdInfo info);

    void onAdClicked(TPAdInfo info);

    void onAdClosed(TPAdInfo info);

    void onAdShowFailed(TPAdError error, TPAdInfo info);

    void onBannerRefreshed();
}
