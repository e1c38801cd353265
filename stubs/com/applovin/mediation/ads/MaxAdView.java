// Stand-in for AppLovin MAX: a banner view. loadAd asks the ad server stand-in for a fill (under
// the "floor_cpm" extra parameter) and calls back loaded, with the creative id, or failed; a
// loaded banner on screen (attached to a window) calls back displayed and its revenue. Callbacks
// come on the main thread. The view uses the SDK's context.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.impl.ServedAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.sdk.AppLovinAdServer;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> extras = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdReviewListener reviewListener;
    private ServedAd ad;
    private boolean displayed;

    public MaxAdView(String adUnitId, MaxAdViewConfiguration configuration) {
        super(AppLovinSdk.getContext());
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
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

    /** This stand-in never refreshes by itself; each ad comes from a loadAd. */
    public void stopAutoRefresh() {
    }

    public void loadAd() {
        final String floor = extras.get("floor_cpm");
        main.postDelayed(new Runnable() {
            public void run() {
                AppLovinAdServer.Fill fill = AppLovinAdServer.request(adUnitId, floor == null ? 0 : Double.parseDouble(floor));
                if (fill == null) {
                    if (listener != null) {
                        listener.onAdLoadFailed(adUnitId, ServedAd.error(ServedAd.NO_FILL, "No Fill"));
                    }
                    return;
                }
                ad = new ServedAd(fill);
                displayed = false;
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
                if (reviewListener != null) {
                    reviewListener.onCreativeIdGenerated(ad.getCreativeId(), ad);
                }
                display();
            }
        }, AppLovinAdServer.getDelay(adUnitId));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        display();
    }

    private void display() {
        if (ad == null || displayed || !isAttachedToWindow()) {
            return;
        }
        displayed = true;
        if (listener != null) {
            listener.onAdDisplayed(ad);
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    public void destroy() {
        ad = null;
        listener = null;
        revenueListener = null;
    }
}
