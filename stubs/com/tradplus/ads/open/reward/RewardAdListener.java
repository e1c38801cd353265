/* Stand-in for the Tradplus ads SDK, com.tradplus.ads: only the members the project calls. */
package com.tradplus.ads.open.reward;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.TPFullscreenAd;

public interface RewardAdListener extends TPFullscreenAd.Listener {
    void onAdReward(TPAdInfo info);
}
