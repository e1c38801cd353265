/* Stand-in for the Pangle ads SDK, com.bytedance.sdk.openadsdk.api: only the members the project calls. */
package com.bytedance.sdk.openadsdk.api.banner;

import android.graphics.Color;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.api.PAGBaseAd;
import com.bytedance.sdk.openadsdk.api.PangleAdServer;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

/**
 * A banner: its view counts a show (and pays its revenue) each time it comes on screen and a
 * click when tapped.
 */
public class PAGBannerAd extends PAGBaseAd {
    private final FrameLayout view;
    private PAGBannerAdInteractionCallback callback;

    private PAGBannerAd(String unit, PAGBannerRequest request) {
        super(unit, "banner");
        view = new FrameLayout(request.context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (ready && callback != null) {
                    callback.onAdShowed();
                    callback.onAdReturnRevenue(getPAGRevenueInfo().getWinEcpm());
                }
            }
        };
        // A plain orange block stands in for the creative that the real SDK renders.
        view.setBackgroundColor(Color.rgb(255, 140, 0));
        view.setMinimumHeight(request.size.height);
        view.setOnClickListener(v -> {
            if (callback != null) {
                // A tap only calls back here; the real SDK also opens the ad's landing page.
                callback.onAdClicked();
            }
        });
    }

    public static void loadAd(String unit, PAGBannerRequest request, PAGBannerAdLoadCallback callback) {
        PAGBannerAd ad = new PAGBannerAd(unit, request);
        PangleAdServer.answerLoad(ad, () -> callback.onAdLoaded(ad), (code, msg) -> callback.onError(new PAGErrorModel(code, msg)));
    }

    public void setAdInteractionCallback(PAGBannerAdInteractionCallback callback) {
        this.callback = callback;
    }

    public FrameLayout getBannerView() {
        return ready ? view : null;
    }

    public void destroy() {
        ready = false;
        callback = null;
    }
}
