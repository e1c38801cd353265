/* Stand-in for the Tradplus ads SDK, com.tradplus.ads: only the members the project calls. */
package com.tradplus.ads.open.nativead;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.mgr.nativead.TPCustomNativeAd;
import com.tradplus.ads.open.TradPlusAdServer;

/** A native ad of a unit: title, text and call to action named after the unit, a plain media view. */
public class TPNative {
    private final Activity activity;
    private final String unitId;
    private NativeAdListener listener;
    private TPCustomNativeAd nativeAd;

    public TPNative(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        TradPlusAdServer.load(unitId, new TradPlusAdServer.LoadCallback() {
            @Override
            public void onLoaded(TPAdInfo info) {
                // Nothing is fetched here. The stub builds the ad's assets itself from the stub
                // server's answer, using a solid-coloured view as the media. In the real SDK, the
                // filling network supplies these assets.
                View media = new View(activity);
                media.setBackgroundColor(Color.rgb(0x3f, 0x51, 0xb5));
                TPBaseAd baseAd = new TPBaseAd();
                TPNativeAdView assets = new TPNativeAdView("Ad " + unitId, "Sponsored by " + info.adSourceName,
                        "Open", media, null);
                nativeAd = new TPCustomNativeAd(info, baseAd, assets, listener);
                if (listener != null) {
                    listener.onAdLoaded(info, baseAd);
                }
            }

            @Override
            public void onFailed(TPAdError error) {
                if (listener != null) {
                    listener.onAdLoadFailed(error);
                }
            }
        });
    }

    public TPCustomNativeAd getNativeAd() {
        return nativeAd;
    }

    public void onDestroy() {
        nativeAd = null;
        listener = null;
    }
}
