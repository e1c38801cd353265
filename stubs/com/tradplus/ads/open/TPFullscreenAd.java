/* Stand-in for the Tradplus ads SDK, com.tradplus.ads: only the members the project calls. */
package com.tradplus.ads.open;

import android.app.Activity;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

/**
 * What TPInterstitial and TPReward share: a full-screen ad of a unit; showAd plays it for
 * TradPlusAdServer.AD_DURATION_MS, then the user closes it. With the unit's auto-load on, it loads
 * again after closing.
 */
public abstract class TPFullscreenAd<L extends TPFullscreenAd.Listener> {
    /**
     * The events both formats' listeners take.
     */
    public interface Listener {
        void onAdLoaded(TPAdInfo info);

        void onAdFailed(TPAdError error);

        void onAdImpression(TPAdInfo info);

        void onAdClicked(TPAdInfo info);

        void onAdClosed(TPAdInfo info);

        void onAdVideoError(TPAdInfo info, TPAdError error);

        void onAdVideoStart(TPAdInfo info);

        void onAdVideoEnd(TPAdInfo info);
    }

    private final String unitId;
    protected L listener;
    private TPAdInfo info;

    protected TPFullscreenAd(String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(L listener) {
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
                onVideoEnded(shown);
                listener.onAdClosed(shown);
            }
            if (TradPlusSdk.isAutoLoad(unitId)) {
                loadAd();
            }
        }, TradPlusAdServer.AD_DURATION_MS);
    }

    /**
     * Between the end of the video and its close, with the listener set: a rewarded video rewards here.
     */
    protected void onVideoEnded(TPAdInfo shown) {
    }

    public void onDestroy() {
        info = null;
        listener = null;
    }
}
