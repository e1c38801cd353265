/* Stand-in for the Tradplus ads SDK, com.tradplus.ads: only the members the project calls. */
package com.tradplus.ads.open.interstitial;

import android.app.Activity;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.TradPlusAdServer;
import com.tradplus.ads.open.TradPlusSdk;

/**
 * A full-screen ad of a unit; showAd plays it for TradPlusAdServer.AD_DURATION_MS, then the user
 * closes it. With the unit's auto-load on, it loads again after closing.
 */
public class TPInterstitial {
    private final String unitId;
    private InterstitialAdListener listener;
    private TPAdInfo info;

    public TPInterstitial(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        TradPlusAdServer.load(unitId, new TradPlusAdServer.LoadCallback() {
            @Override
            public void onLoaded(TPAdInfo loaded) {
                info = loaded;
                if (listener != null) {
                    listener.onAdLoaded(loaded);
                }
            }

            @Override
            public void onFailed(TPAdError error) {
                if (listener != null) {
                    listener.onAdFailed(error);
                }
            }
        });
    }

    public boolean isReady() {
        return info != null;
    }

    public void showAd(Activity activity, String sceneId) {
        TPAdInfo shown = info;
        if (shown == null) {
            if (listener != null) {
                listener.onAdVideoError(null, new TPAdError(1002, "ad not ready"));
            }
            return;
        }
        info = null;
        TradPlusAdServer.main.post(() -> {
            if (listener != null) {
                listener.onAdImpression(shown);
                listener.onAdVideoStart(shown);
            }
        });
        TradPlusAdServer.main.postDelayed(() -> {
            if (listener != null) {
                listener.onAdVideoEnd(shown);
                listener.onAdClosed(shown);
            }
            if (TradPlusSdk.isAutoLoad(unitId)) {
                loadAd();
            }
        }, TradPlusAdServer.AD_DURATION_MS);
    }

    public void onDestroy() {
        info = null;
        listener = null;
    }
}
