/* Stand-in for the LormeTix ADN SDK (the maker's own ad network), com.lormetix.adn: only the members the project calls. */
package com.lormetix.adn.ads.rewarded;

import android.content.Context;

import com.lormetix.adn.ads.FullScreenAd;
import com.lormetix.adn.ads.LormeTixAd;

/** A rewarded ad: watched to its end, it earns the reward before it closes. */
public class RewardedAd extends FullScreenAd<RewardedAdListener> {
    public RewardedAd(Context context, String unitId) {
        super(unitId);
    }

    @Override
    protected void ended(LormeTixAd shown) {
        listener.onUserEarnedReward(shown, new RewardItem());
    }
}
