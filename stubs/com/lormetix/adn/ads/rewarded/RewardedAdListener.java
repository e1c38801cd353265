/* Stand-in for the LormeTix ADN SDK (the maker's own ad network), com.lormetix.adn: only the members the project calls. */
package com.lormetix.adn.ads.rewarded;

import com.lormetix.adn.ads.FullScreenAd;
import com.lormetix.adn.ads.LormeTixAd;

public interface RewardedAdListener extends FullScreenAd.Listener {
    void onUserEarnedReward(LormeTixAd ad, RewardItem reward);
}
