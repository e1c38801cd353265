/* Stand-in for the LormeTix ADN SDK (the maker's own ad network), com.lormetix.adn: only the members the project calls. */
package com.lormetix.adn.ads;

import android.app.Activity;

import com.lormetix.adn.LormeTixAdServer;

/**
 * Load and show of a full-screen ad: the load is answered by the ad server; a show makes the
 * impression, runs LormeTixAdServer.AD_DURATION_MS, then the user closes it.
 */
public abstract class FullScreenAd {
    private final String unitId;
    private LormeTixAd ad;

    protected FullScreenAd(String unitId) {
        this.unitId = unitId;
    }

    protected void load(AdConfig config, Events events) {
        LormeTixAdServer.main.post(() -> {
            ad = LormeTixAdServer.load(unitId, config.getPayload());
            if (ad != null) {
                events.loaded(ad);
            } else {
                events.failed(new LormeTixAdError(204, "No fill for " + unitId));
            }
        });
    }

    protected void show(Activity activity, Events events) {
        LormeTixAd shown = ad;
        ad = null;
        if (shown == null) {
            return;
        }
        LormeTixAdServer.main.post(() -> events.impression(shown));
        LormeTixAdServer.main.postDelayed(() -> events.ended(shown), LormeTixAdServer.AD_DURATION_MS);
    }

    protected interface Events {
        void loaded(LormeTixAd ad);

        void failed(LormeTixAdError error);

        void impression(LormeTixAd ad);

        void ended(LormeTixAd ad);
    }
}
