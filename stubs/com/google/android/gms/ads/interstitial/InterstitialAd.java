/* Stand-in for the Google Mobile Ads SDK, com.google.android.gms.ads: only the members the project calls. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdMobAdServer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

/**
 * An interstitial of an ad unit; show plays it once for AdMobAdServer.AD_DURATION_MS, then the
 * user closes it.
 */
public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        int fill = AdMobAdServer.fill(adUnitId);
        if (fill == AdMobAdServer.SILENT) {
            return;
        }
        AdMobAdServer.main.post(() -> {
            if (fill == AdMobAdServer.FILL) {
                callback.onAdLoaded(new Loaded(new ResponseInfo(AdMobAdServer.responseId())));
            } else {
                callback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }

    public abstract ResponseInfo getResponseInfo();

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);

    private static final class Loaded extends InterstitialAd {
        private final ResponseInfo responseInfo;
        private FullScreenContentCallback callback;
        private boolean shown;

        Loaded(ResponseInfo responseInfo) {
            this.responseInfo = responseInfo;
        }

        @Override
        public ResponseInfo getResponseInfo() {
            return responseInfo;
        }

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            FullScreenContentCallback cb = callback;
            // Without a callback this stub shows nothing, where the SDK still shows the ad.
            if (cb == null) {
                return;
            }
            if (shown) {
                AdMobAdServer.main.post(() -> cb.onAdFailedToShowFullScreenContent(
                        new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads")));
                return;
            }
            shown = true;
            AdMobAdServer.main.post(() -> {
                cb.onAdShowedFullScreenContent();
                cb.onAdImpression();
            });
            // Dismissal comes on its own after AD_DURATION_MS, where the SDK waits for the user to
            // close the ad; the activity is ignored.
            AdMobAdServer.main.postDelayed(cb::onAdDismissedFullScreenContent, AdMobAdServer.AD_DURATION_MS);
        }
    }
}
