package com.ads.adapters;

import android.content.Context;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import config.AdzConfig;

/**
 * Amazon pre-bids for MAX ads: before a MAX load, Amazon's bid for the slot would be attached to
 * it. No Amazon slot is set up in this build, so nothing is attached.
 */
public class AdsCacheManager {
    private static AdsCacheManager instance;

    public static synchronized AdsCacheManager getInstance() {
        if (instance == null) {
            instance = new AdsCacheManager();
        }
        return instance;
    }

    public void addMaxAmazonBanner(Context context, AdzConfig adzConfig, MaxAdView adView) {
    }

    public void addMaxAmazonInterstitial(Context context, AdzConfig adzConfig, MaxInterstitialAd ad) {
    }

    public void addMaxAmazonVideo(Context context, AdzConfig adzConfig, MaxRewardedAd ad) {
    }
}
