/* Stand-in for the Vungle (Liftoff) ads SDK, com.vungle.ads: only the members the project calls. */
package com.vungle.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vungle.ads.internal.ui.view.MediaView;

import java.util.List;

/**
 * A native ad: its assets are named after the placement. Loaded by placement, or from the
 * markup a server-side bid won (which names the placement). Registering its views shows it.
 */
public class NativeAd extends BaseAd {
    private NativeAdListener listener;
    private List<View> clickViews;

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        VungleAdServer.answerLoad(this, listener);
    }

    public void load(String adMarkup) {
        if (adMarkup == null || !adMarkup.equals("markup:" + placementId)) {
            VungleAdServer.main.post(() -> {
                if (listener != null) {
                    listener.onAdFailedToLoad(this, new VungleError(10002, "Bad markup"));
                }
            });
            return;
        }
        VungleAdServer.answerLoad(this, listener);
    }

    public String getAdTitle() {
        return loaded ? "Ad " + placementId : null;
    }

    public String getAdBodyText() {
        return loaded ? "Sponsored" : null;
    }

    public String getAdCallToActionText() {
        return loaded ? "Open" : null;
    }

    public void registerViewForInteraction(FrameLayout rootView, MediaView mediaView, ImageView iconView, List<View> clickableViews) {
        clickViews = clickableViews;
        for (View view : clickableViews) {
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
        }
        VungleAdServer.main.post(() -> {
            if (listener != null) {
                listener.onAdImpression(this);
            }
        });
    }

    public void unregisterView() {
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(null);
            }
            clickViews = null;
        }
    }
}
