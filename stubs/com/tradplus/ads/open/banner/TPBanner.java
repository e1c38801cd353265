/* Stand-in for the Tradplus ads SDK, com.tradplus.ads: only the members the project calls. */
package com.tradplus.ads.open.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.TradPlusAdServer;

/** A banner; it counts an impression when it comes on screen and a click when tapped. */
public class TPBanner extends FrameLayout {
    private BannerAdListener listener;
    private TPAdInfo info;

    public TPBanner(Activity activity) {
        super(activity);
        setOnClickListener(v -> {
            if (info != null && listener != null) {
                listener.onAdClicked(info);
            }
        });
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /** This stand-in never refreshes a banner by itself. */
    public boolean isOpenAutoRefresh() {
        return false;
    }

    public void loadAd(String unitId) {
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
                    listener.onAdLoadFailed(error);
                }
            }
        });
    }

    public void onDestroy() {
        info = null;
        listener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (info != null && listener != null) {
            listener.onAdImpression(info);
        }
    }
}
