/* Stand-in for Amazon Publisher Services (APS) ads SDK, com.amazon.device.ads: only the members the project calls. */
package com.amazon.device.ads;

import android.content.Context;
import android.view.View;

/**
 * An interstitial fetched with the bid info of a won bid; show opens it for
 * AmazonAdServer.AD_DURATION_MS, then the user closes it.
 */
public class DTBAdInterstitial {
    private final View view;
    private final DTBAdInterstitialListener listener;
    private boolean loaded;

    public DTBAdInterstitial(Context context, DTBAdInterstitialListener listener) {
        this.view = new View(context);
        this.listener = listener;
    }

    public void fetchAd(String bidInfo) {
        boolean ok = AmazonAdServer.fetch(bidInfo);
        AmazonAdServer.main.post(() -> {
            loaded = ok;
            if (ok) {
                listener.onAdLoaded(view);
            } else {
                listener.onAdFailed(view);
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AmazonAdServer.main.post(() -> {
            listener.onAdOpen(view);
            listener.onImpressionFired(view);
        });
        AmazonAdServer.main.postDelayed(() -> listener.onAdClosed(view), AmazonAdServer.AD_DURATION_MS);
    }
}
