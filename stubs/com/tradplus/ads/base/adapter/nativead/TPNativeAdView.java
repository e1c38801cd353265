/* Stand-in for the Tradplus ads SDK, com.tradplus.ads: only the members the project calls. */
package com.tradplus.ads.base.adapter.nativead;

import android.graphics.drawable.Drawable;
import android.view.View;

/** The assets of a native ad. */
public class TPNativeAdView {
    private final String title, subTitle, callToAction, mainImageUrl;
    private final View mediaView;

    public TPNativeAdView(String title, String subTitle, String callToAction, View mediaView, String mainImageUrl) {
        this.title = title;
        this.subTitle = subTitle;
        this.callToAction = callToAction;
        this.mediaView = mediaView;
        this.mainImageUrl = mainImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public View getMediaView() {
        return mediaView;
    }

    /**
     * getMainImage, the AdChoices getters and getAspectRatio are fixed at null or 0 in this stub,
     * while the Tradplus class returns what its adapter set.
     */
    public Drawable getMainImage() {
        return null;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public String getAdChoiceUrl() {
        return null;
    }

    public Drawable getAdChoiceImage() {
        return null;
    }

    public View getAdChoiceView() {
        return null;
    }

    public float getAspectRatio() {
        return 0;
    }
}
