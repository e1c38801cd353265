/* Stand-in for the Vungle (Liftoff) ads SDK, com.vungle.ads: only the members the project calls. */
package com.vungle.ads;

import android.content.Context;

/** A full-screen ad; play shows it for VungleAdServer.AD_DURATION_MS, then the user closes it. */
public class InterstitialAd extends BaseAd {
    private InterstitialAdListener listener;
    private boolean played;

    public InterstitialAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        VungleAdServer.answerLoad(this, listener);
    }

    public boolean canPlayAd() {
        return loaded && !played;
    }

    public void play(Context context) {
        if (!canPlayAd()) {
            if (listener != null) {
                listener.onAdFailedToPlay(this, new VungleError(304, "Ad not playable"));
            }
            return;
        }
        played = true;
        VungleAdServer.main.post(() -> {
            if (listener != null) {
                listener.onAdStart(this);
                listener.onAdImpression(this);
            }
        });
        VungleAdServer.main.postDelayed(() -> {
            if (listener != null) {
                listener.onAdEnd(this);
            }
        }, VungleAdServer.AD_DURATION_MS);
    }
}
