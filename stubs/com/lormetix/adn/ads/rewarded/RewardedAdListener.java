/* Stand-in for the LormeTix ADN SDK (the maker's own ad network), com.lormetix.adn: only the members the project calls. */
package com.lormetix.adn.ads.rewarded;

import com.lormetix.adn.ads.LormeTixAd;
import com.lormetix.adn.ads.LormeTixAdError;

public interface RewardedAdListener {
    void onAdLoaded(LormeTixAd ad);

    void onAdFailed(LormeTixAdError error);

    void onAdImpression(LormeTixAd ad);

    void onAdClicked(LormeTixAd ad);

    void onUserEarnedReward(LormeTixAd ad, RewardItem reward);

    void onAdDismissed(LormeTixAd ad);
}
