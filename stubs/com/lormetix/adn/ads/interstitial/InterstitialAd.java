/* Stand-in for the LormeTix ADN SDK (the maker's own ad network), com.lormetix.adn: only the members the project calls. */
package com.lormetix.adn.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.lormetix.adn.ads.AdConfig;
import com.lormetix.adn.ads.FullScreenAd;
import com.lormetix.adn.ads.LormeTixAd;
import com.lormetix.adn.ads.LormeTixAdError;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String unitId) {
        super(unitId);
    }

    public void loadAd(AdConfig config, InterstitialAdListener listener) {
        this.listener = listener;
        load(config, events);
    }

    public void showAd(Activity activity) {
        show(activity, events);
    }

    private final Events events = new Events() {
        public void loaded(LormeTixAd ad) {
            listener.onAdLoaded(ad);
        }

        public void failed(LormeTixAdError error) {
            listener.onAdFailed(error);
        }

        public void impression(LormeTixAd ad) {
            listener.onAdImpression(ad);
        }

        public void ended(LormeTixAd ad) {
            listener.onAdDismissed(ad);
        }
    };
}
