/* Stand-in for the LormeTix ADN SDK (the maker's own ad network), com.lormetix.adn: only the members the project calls. */
package com.lormetix.adn.ads.interstitial;

import android.content.Context;

import com.lormetix.adn.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String unitId) {
        super(unitId);
    }
}
