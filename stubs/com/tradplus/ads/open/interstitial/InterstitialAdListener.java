/* Stand-in for the Tradplus ads SDK, com.tradplus.ads: only the members the project calls. */
package com.tradplus.ads.open.interstitial;

import com.tradplus.ads.open.TPFullscreenAd;

public interface InterstitialAdListener extends TPFullscreenAd.Listener {
}
