// Stand-in for AppLovin MAX internals: what the full-screen ads (interstitial, rewarded, app
// open) share. loadAd asks the ad server stand-in for a fill (under the "floor_cpm" extra
// parameter) and calls back loaded, with the creative id, or failed; showing calls back
// displayed, the revenue, the reward (rewarded only) and hidden. Callbacks come on the main thread.
package com.applovin.impl;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.sdk.AppLovinAdServer;

import java.util.HashMap;
import java.util.Map;

public class FullscreenAd {
    protected final String adUnitId;
    protected final Handler main = new Handler(Looper.getMainLooper());
    protected MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdReviewListener reviewListener;
    private final Map<String, String> extras = new HashMap<>();
    private final Map<String, Object> localExtras = new HashMap<>();
    protected ServedAd ad;

    protected FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    protected void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setAdReviewListener(MaxAdReviewListener listener) {
        reviewListener = listener;
    }

    public void setExtraParameter(String key, String value) {
        extras.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtras.put(key, value);
    }

    public boolean isReady() {
        return ad != null;
    }

    public void loadAd() {
        final String floor = extras.get("floor_cpm");
        main.postDelayed(new Runnable() {
            public void run() {
                AppLovinAdServer.Fill fill = AppLovinAdServer.request(adUnitId, floor == null ? 0 : Double.parseDouble(floor));
                if (fill == null) {
                    ad = null;
                    if (listener != null) {
                        listener.onAdLoadFailed(adUnitId, ServedAd.error(ServedAd.NO_FILL, "No Fill"));
                    }
                    return;
                }
                ad = new ServedAd(fill);
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
                if (reviewListener != null) {
                    reviewListener.onCreativeIdGenerated(ad.getCreativeId(), ad);
                }
            }
        }, AppLovinAdServer.getDelay(adUnitId));
    }

    protected void show() {
        final ServedAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        main.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onAdDisplayed(shown);
                }
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(shown);
                }
                onShown(shown);
                if (listener != null) {
                    listener.onAdHidden(shown);
                }
            }
        });
    }

    /** Between the revenue and the close; the rewarded ad gives the reward here. */
    protected void onShown(ServedAd shown) {
    }

    public void destroy() {
        ad = null;
        listener = null;
    }
}
