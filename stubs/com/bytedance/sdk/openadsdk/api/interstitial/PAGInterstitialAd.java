/* Stand-in for the Pangle ads SDK, com.bytedance.sdk.openadsdk.api: only the members the project calls. */
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGBaseAd;
import com.bytedance.sdk.openadsdk.api.PangleAdServer;

/** An interstitial, shown once: it runs PangleAdServer.AD_DURATION_MS, then the user closes it. */
public class PAGInterstitialAd extends PAGBaseAd {
    private PAGInterstitialAdInteractionListener listener;

    private PAGInterstitialAd(String unit) {
        super(unit, "interstitial");
    }

    public static void loadAd(String unit, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        PAGInterstitialAd ad = new PAGInterstitialAd(unit);
        PangleAdServer.answerLoad(ad, () -> listener.onAdLoaded(ad), listener::onError);
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * No screen opens and the activity is ignored; the call only posts the callbacks, where the
     * real SDK opens a full-screen ad.
     */
    public void show(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        PangleAdServer.main.post(() -> {
            if (listener != null) {
                listener.onAdShowed();
            }
        });
        PangleAdServer.main.postDelayed(() -> {
            if (listener != null) {
                listener.onAdDismissed();
            }
        }, PangleAdServer.AD_DURATION_MS);
    }
}
