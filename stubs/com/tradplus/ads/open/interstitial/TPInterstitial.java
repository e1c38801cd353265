/* Stand-in for the Tradplus ads SDK, com.tradplus.ads: only the members the project calls. */
package com.tradplus.ads.open.interstitial;

import android.app.Activity;

import com.tradplus.ads.open.TPFullscreenAd;

/**
 * A full-screen ad of a unit (TPFullscreenAd).
 */
public class TPInterstitial extends TPFullscreenAd<InterstitialAdListener> {
    public TPInterstitial(Activity activity, String unitId) {
        super(unitId);
    }
}
