/* Stand-in for the Maticoo ads SDK, com.maticoo.sdk: only the members the project calls. */
package com.maticoo.sdk.ad.nativead;

import android.view.View;

import com.maticoo.sdk.ad.nativead.view.MediaView;

import java.util.List;

/**
 * A loaded native ad: the required assets, named after the placement. Once registered it counts
 * a display when its view comes on screen and a click on each click view.
 */
public class NativeAd {
    private final String placementId;
    private final NativeAdOptions options;
    private NativeAdListener listener;

    NativeAd(String placementId, NativeAdOptions options, NativeAdListener listener) {
        this.placementId = placementId;
        this.options = options;
        this.listener = listener;
    }

    public String getHeadline() {
        return options.has(NativeAdOptions.ELEMENT_TITLE) ? "Ad " + placementId : null;
    }

    public String getBody() {
        return options.has(NativeAdOptions.ELEMENT_BODY) ? "Sponsored" : null;
    }

    public String getCallToAction() {
        return options.has(NativeAdOptions.ELEMENT_CALL_TO_ACTION) ? "Open" : null;
    }

    public String getMediaContent() {
        return options.has(NativeAdOptions.ELEMENT_MEDIA) ? "media:" + placementId : null;
    }

    public void registerViewForInteraction(View adView, MediaView mediaView, List<View> clickViews) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(placementId);
                }
            });
        }
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (listener != null) {
                    listener.onAdDisplayed(placementId);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
