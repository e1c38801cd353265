/*
 * Each constructor sets the shared loadListener on the ad, which replaces whatever listener the ad
 * had before, so a later owner has to set its own listener to see display and click events. Only
 * the ad field of the constructor that was used is set; the other stays null.
 */
package com.ads.adapters;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

/**
 * A MAX interstitial or rewarded ad handed to MaxAdsCache. From the hand-over it hears the ad's
 * load itself: a fill marks it loaded (with the ad's info), a failure drops it from the cache.
 * The creative id is kept, and passed on to a listener set later.
 */
public class MaxCachedAd implements MaxAdReviewListener {
    private final String key;
    private MaxInterstitialAd interstitialAd;
    private MaxRewardedAd rewardedAd;
    /**
     * Volatile because the SDK callback writes it while a reader on another thread may poll
     * isLoadAds.
     */
    private volatile boolean loadAds;
    private MaxAd adInfo;
    private long startRotaRequestTime;
    private String creativeId;
    private MaxAdReviewListener maxAdReviewListener;

    /**
     * One listener object serves both ad kinds, since MaxRewardedAdListener extends the
     * MaxAdListener that MaxInterstitialAd.setListener takes; only the two load callbacks do
     * anything.
     */
    private final MaxRewardedAdListener loadListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            // adInfo is written before the volatile flag, so a thread that sees loadAds as true
            // also sees adInfo.
            adInfo = ad;
            loadAds = true;
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // The entry is removed only if it is still this object, so a late failure of an old ad
            // does not drop a newer one cached under the same key.
            if (MaxAdsCache.getMaxAds(key) == MaxCachedAd.this) {
                MaxAdsCache.removeMaxAds(key);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        }

        @Override
        public void onAdHidden(MaxAd ad) {
        }

        @Override
        public void onAdClicked(MaxAd ad) {
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
        }
    };

    public MaxCachedAd(String key, MaxInterstitialAd interstitialAd) {
        this.key = key;
        this.interstitialAd = interstitialAd;
        interstitialAd.setListener(loadListener);
    }

    public MaxCachedAd(String key, MaxRewardedAd rewardedAd) {
        this.key = key;
        this.rewardedAd = rewardedAd;
        rewardedAd.setListener(loadListener);
    }

    public boolean isLoadAds() {
        return loadAds;
    }

    public MaxInterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public MaxRewardedAd getRewardedAd() {
        return rewardedAd;
    }

    public MaxAd getAdInfo() {
        return adInfo;
    }

    public long getStartRotaRequestTime() {
        return startRotaRequestTime;
    }

    public void setStartRotaRequestTime(long startRotaRequestTime) {
        this.startRotaRequestTime = startRotaRequestTime;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void setMaxAdReviewListener(MaxAdReviewListener listener) {
        maxAdReviewListener = listener;
    }

    @Override
    public void onCreativeIdGenerated(String creativeId, MaxAd ad) {
        // Kept even when no listener is set yet, so getCreativeId still has the id after it
        // arrived.
        this.creativeId = creativeId;
        if (maxAdReviewListener != null) {
            maxAdReviewListener.onCreativeIdGenerated(creativeId, ad);
        }
    }
}
