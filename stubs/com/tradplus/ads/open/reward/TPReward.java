/* Stand-in for the Tradplus ads SDK, com.tradplus.ads: only the members the project calls. */
package com.tradplus.ads.open.reward;

import android.app.Activity;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.TPFullscreenAd;

/**
 * A rewarded video of a unit (TPFullscreenAd); showAd plays it to the end, rewards, then the user
 * closes it.
 */
public class TPReward extends TPFullscreenAd<RewardAdListener> {
    public TPReward(Activity activity, String unitId) {
        super(unitId);
    }

    @Override
    protected void onVideoEnded(TPAdInfo shown) {
        listener.onAdReward(shown);
    }
}
