// Stand-in for Unity LevelPlay: a rewarded ad unit. loadAd asks the mediation-server stand-in
// for a fill above the bid floor (CPM) and calls back loaded or failed (failed before init);
// showing calls back displayed, the impression data, the reward and closed. Callbacks come on the
// main thread.
package com.unity3d.mediation.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdServer;

public class LevelPlayRewardedAd {
    public static class Config {
        private final double bidFloor;

        Config(double bidFloor) {
            this.bidFloor = bidFloor;
        }

        public static class Builder {
            private double bidFloor;

            public Builder setBidFloor(double bidFloor) {
                this.bidFloor = bidFloor;
                return this;
            }

            public Config build() {
                return new Config(bidFloor);
            }
        }
    }

    private final String adUnitId;
    private final Config config;
    private final Handler main = new Handler(Looper.getMainLooper());
    private LevelPlayRewardedAdListener listener;
    private LevelPlayAdInfo ad;

    public LevelPlayRewardedAd(String adUnitId, Config config) {
        this.adUnitId = adUnitId;
        this.config = config;
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(new Runnable() {
            public void run() {
                LevelPlayAdError error = null;
                if (!LevelPlay.isInitialized()) {
                    error = new LevelPlayAdError(LevelPlayAdError.NOT_INITIALIZED, "not initialized");
                } else {
                    ad = LevelPlayAdServer.request(adUnitId, config.bidFloor);
                    if (ad == null) {
                        error = new LevelPlayAdError(LevelPlayAdError.NO_FILL, "No Fill");
                    }
                }
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onAdLoadFailed(error);
                } else {
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    public boolean isAdReady() {
        return ad != null;
    }

    public void showAd(Activity activity) {
        final LevelPlayAdInfo shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        // Displayed, impression data, reward and closed all fire together in one main-thread post,
        // without any playback. LevelPlay instead shows a full-screen ad, rewards once the user
        // has watched it, and calls closed only when the user dismisses it.
        main.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onAdDisplayed(shown);
                }
                LevelPlay.impression(shown);
                if (listener != null) {
                    listener.onAdRewarded(new LevelPlayReward(), shown);
                    listener.onAdClosed(shown);
                }
            }
        });
    }
}
