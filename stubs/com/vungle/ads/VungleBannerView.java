/* Stand-in for the Vungle (Liftoff) ads SDK, com.vungle.ads: only the members the project calls. */
package com.vungle.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner; it counts an impression when it comes on screen and a click when tapped. */
public class VungleBannerView extends FrameLayout {
    private final BaseAd ad;
    private BannerAdListener listener;

    public VungleBannerView(Context context, String placementId, VungleAdSize size) {
        super(context);
        ad = new BaseAd(context, placementId);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(ad);
            }
        });
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        VungleAdServer.answerLoad(ad, listener);
    }

    public void finishAd() {
        ad.loaded = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad.loaded && listener != null) {
            listener.onAdImpression(ad);
        }
    }
}
