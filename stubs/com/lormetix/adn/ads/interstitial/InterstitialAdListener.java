/* Stand-in for the LormeTix ADN SDK (the maker's own ad network), com.lormetix.adn: only the members the project calls. */
package com.lormetix.adn.ads.interstitial;

import com.lormetix.adn.ads.FullScreenAd;

public interface InterstitialAdListener extends FullScreenAd.Listener {
}
