/* Stand-in for the Tradplus ads SDK, com.tradplus.ads: only the members the project calls. */
package com.tradplus.ads.mgr.nativead;

import android.view.View;
import android.view.ViewGroup;

import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.open.nativead.NativeAdListener;
import com.tradplus.ads.open.nativead.TPNativeAdRender;

/**
 * A loaded native ad. showAd puts the app's layout into the container; the ad counts an
 * impression when the layout comes on screen and a click on each of its click views.
 */
public class TPCustomNativeAd {
    private final TPAdInfo info;
    private final TPBaseAd baseAd;
    private final TPNativeAdView adView;
    private final NativeAdListener listener;

    public TPCustomNativeAd(TPAdInfo info, TPBaseAd baseAd, TPNativeAdView adView, NativeAdListener listener) {
        this.info = info;
        this.baseAd = baseAd;
        this.adView = adView;
        this.listener = listener;
    }

    public TPBaseAd getNativeAd() {
        return baseAd;
    }

    public TPNativeAdView getNativeAdView() {
        return adView;
    }

    public void showAd(ViewGroup container, TPNativeAdRender render, String sceneId) {
        ViewGroup layout = render.createAdLayoutView();
        for (View view : render.getClickViews()) {
            if (view != null) {
                view.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onAdClicked(info);
                    }
                });
            }
        }
        layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (listener != null) {
                    listener.onAdImpression(info);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        if (layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        container.removeAllViews();
        container.addView(layout);
    }
}
