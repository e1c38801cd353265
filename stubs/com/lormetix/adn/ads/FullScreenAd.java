/* Stand-in for the LormeTix ADN SDK (the maker's own ad network), com.lormetix.adn: only the members the project calls. */
package com.lormetix.adn.ads;

import android.app.Activity;

import com.lormetix.adn.LormeTixAdServer;

/**
 * Load and show of a full-screen ad: the load is answered by the ad server; a show makes the
 * impression, runs LormeTixAdServer.AD_DURATION_MS, then the user closes it.
 */
public abstract class FullScreenAd<L extends FullScreenAd.Listener> {
    /**
     * The events both formats' listeners take.
     */
    public interface Listener {
        void onAdLoaded(LormeTixAd ad);

        void onAdFailed(LormeTixAdError error);

        void onAdImpression(LormeTixAd ad);

        void onAdClicked(LormeTixAd ad);

        void onAdDismissed(LormeTixAd ad);
    }

    private final String unitId;
    private LormeTixAd ad;
    protected L listener;

    protected FullScreenAd(String unitId) {
        this.unitId = unitId;
    }

    public void loadAd(AdConfig config, L listener) {
        this.listener = listener;
        LormeTixAdServer.main.post(() -> {
            ad = LormeTixAdServer.load(unitId, config.getPayload());
            if (ad != null) {
                this.listener.onAdLoaded(ad);
            } else {
                this.listener.onAdFailed(new LormeTixAdError(204, "No fill for " + unitId));
            }
        });
    }

    public void showAd(Activity activity) {
        LormeTixAd shown = ad;
        ad = null;
        if (shown == null) {
            return;
        }
        LormeTixAdServer.main.post(() -> listener.onAdImpression(shown));
        LormeTixAdServer.main.postDelayed(() -> {
            ended(shown);
            listener.onAdDismissed(shown);
        }, LormeTixAdServer.AD_DURATION_MS);
    }

    /**
     * When the shown ad has run to its end, before it closes: a rewarded ad rewards here.
     */
    protected void ended(LormeTixAd shown) {
    }
}
