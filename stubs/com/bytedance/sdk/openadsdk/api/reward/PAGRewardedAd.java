/* Stand-in for the Pangle ads SDK, com.bytedance.sdk.openadsdk.api: only the members the project calls. */
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGBaseAd;
import com.bytedance.sdk.openadsdk.api.PangleAdServer;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

/**
 * A rewarded ad, told through either family of callbacks. Shown once: it plays
 * PangleAdServer.AD_DURATION_MS (paying its revenue at the show), then rewards and closes.
 */
public class PAGRewardedAd extends PAGBaseAd {
    private PAGRewardedAdInteractionCallback callback;
    private PAGRewardedAdInteractionListener listener;

    private PAGRewardedAd(String unit) {
        super(unit, "rewarded");
    }

    public static void loadAd(String unit, PAGRewardedRequest request, PAGRewardedAdLoadCallback callback) {
        PAGRewardedAd ad = new PAGRewardedAd(unit);
        PangleAdServer.answerLoad(ad, () -> callback.onAdLoaded(ad), (code, msg) -> callback.onError(new PAGErrorModel(code, msg)));
    }

    public static void loadAd(String unit, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        PAGRewardedAd ad = new PAGRewardedAd(unit);
        PangleAdServer.answerLoad(ad, () -> listener.onAdLoaded(ad), listener::onError);
    }

    public void setAdInteractionCallback(PAGRewardedAdInteractionCallback callback) {
        this.callback = callback;
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready) {
            if (callback != null) {
                callback.onAdShowFailed(new PAGErrorModel(40001, "ad not ready"));
            }
            return;
        }
        ready = false;
        PangleAdServer.main.post(() -> {
            if (callback != null) {
                callback.onAdShowed();
                callback.onAdReturnRevenue(getPAGRevenueInfo().getWinEcpm());
            }
            if (listener != null) {
                listener.onAdShowed();
            }
        });
        // The reward and the dismissal come on a fixed timer in this stub, with no user input; in
        // the Pangle SDK, onAdDismissed follows the user closing the ad.
        PangleAdServer.main.postDelayed(() -> {
            if (callback != null) {
                callback.onUserEarnedReward(new PAGRewardItem());
                callback.onAdDismissed();
            }
            if (listener != null) {
                listener.onUserEarnedReward(new PAGRewardItem());
                listener.onAdDismissed();
            }
        }, PangleAdServer.AD_DURATION_MS);
    }
}
