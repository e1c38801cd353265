/* Stand-in for the Fyber (DT Exchange) Inneractive SDK, com.fyber.inneractive.sdk.external: only the members the project calls. */
package com.fyber.inneractive.sdk.external;

import android.app.Activity;

/**
 * Shows the spot's video: impression at once, then after FyberAdServer.AD_DURATION_MS the video
 * completes, the reward is given and the user closes the ad.
 */
public class InneractiveFullscreenUnitController implements InneractiveUnitController {
    InneractiveAdSpot spot;
    private InneractiveFullscreenAdEventsListenerWithImpressionData eventsListener;
    private InneractiveFullScreenAdRewardedListener rewardedListener;
    private InneractiveFullscreenVideoContentController contentController;

    public void setEventsListener(InneractiveFullscreenAdEventsListenerWithImpressionData listener) {
        eventsListener = listener;
    }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) {
        rewardedListener = listener;
    }

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        contentController = controller;
    }

    /**
     * The activity is ignored and nothing is drawn: where the SDK opens a full-screen ad the user
     * closes, this stub fires the impression, then completion, reward and dismissal on its own
     * after AD_DURATION_MS.
     */
    public void show(Activity activity) {
        if (spot == null || !spot.isReady()) {
            if (eventsListener != null) {
                eventsListener.onAdEnteredErrorState(spot, new AdDisplayError("Ad not ready"));
            }
            return;
        }
        spot.consume();
        final InneractiveAdSpot shown = spot;
        FyberAdServer.main.post(() -> {
            if (eventsListener != null) {
                eventsListener.onAdImpression(shown, new ImpressionData("creative-" + shown.getSpotId()));
            }
        });
        FyberAdServer.main.postDelayed(() -> {
            if (contentController != null && contentController.listener != null) {
                contentController.listener.onCompleted();
            }
            if (rewardedListener != null) {
                rewardedListener.onAdRewarded(shown);
            }
            if (eventsListener != null) {
                eventsListener.onAdDismissed(shown);
            }
        }, FyberAdServer.AD_DURATION_MS);
    }
}
