/* Stand-in for the Moloco ads SDK, com.moloco.sdk.publisher: only the members the project calls. */
package com.moloco.sdk.publisher;

/**
 * A rewarded interstitial, shown once: it plays MolocoAdServer.AD_DURATION_MS, then rewards and
 * closes.
 */
public class RewardedInterstitialAd implements AdLoad {
    private final String adUnitId;
    private volatile boolean loaded;

    RewardedInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public void load(String bidResponse, Listener listener) {
        MolocoAdServer.answerLoad(adUnitId, bidResponse, () -> {
            loaded = true;
            listener.onAdLoadSuccess(new MolocoAd(adUnitId));
        }, listener::onAdLoadFailed);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(RewardedInterstitialAdShowListener listener) {
        if (!loaded) {
            listener.onAdShowFailed(new MolocoAdError(MolocoAdError.ErrorType.AD_SHOW_ERROR, "ad not loaded"));
            return;
        }
        loaded = false;
        MolocoAd ad = new MolocoAd(adUnitId);
        MolocoAdServer.main.post(() -> {
            listener.onAdShowSuccess(ad);
            listener.onRewardedVideoStarted(ad);
        });
        // Completion, reward and hiding here always follow after AD_DURATION_MS with no user
        // action, and onAdClicked is never called.
        MolocoAdServer.main.postDelayed(() -> {
            listener.onRewardedVideoCompleted(ad);
            listener.onUserRewarded(ad);
            listener.onAdHidden(ad);
        }, MolocoAdServer.AD_DURATION_MS);
    }

    public void destroy() {
        loaded = false;
    }
}
