/* Stand-in for the Maticoo ads SDK, com.maticoo.sdk: only the members the project calls. */
package com.maticoo.sdk.ad.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.maticoo.sdk.ad.utils.error.Error;
import com.maticoo.sdk.core.MaticooAdServer;

/**
 * A banner of a placement, loaded with the id of a won bid; it counts a show when it comes on
 * screen and a click when tapped.
 */
public class BannerAd extends FrameLayout {
    private final String placementId;
    private BannerAdListener listener;
    private boolean loaded;

    public BannerAd(Context context, BannerAdOptions options) {
        super(context);
        placementId = options.placementId;
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onBannerAdClicked(placementId);
            }
        });
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String bidId) {
        MaticooAdServer.load(placementId, bidId, new MaticooAdServer.LoadCallback() {
            @Override
            public void onLoaded() {
                loaded = true;
                if (listener != null) {
                    listener.onBannerAdReady(placementId, BannerAd.this);
                }
            }

            @Override
            public void onFailed(Error error) {
                if (listener != null) {
                    listener.onBannerAdFailed(placementId, error);
                }
            }
        });
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && listener != null) {
            listener.onBannerAdShow(placementId);
        }
    }
}
