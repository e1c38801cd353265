package com.ads.adapters;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.Map;

import config.PlatConfig;

/**
 * Settings the MAX adapters hand to MAX: the floor of a load (a price per impression, given to
 * MAX per thousand), whether MAX retries failed loads by itself, and the show type of a report.
 */
public class InterstitialConfigUtils {
    private static final String FLOOR_CPM = "floor_cpm";
    private static final String DISABLE_AUTO_RETRIES = "disable_auto_retries";
    /** Bid explore: the controller drives the retries at other floors. */
    private static final int REQ_OPZ_RULE_EXPLORE = 777;

    public static void setBannerBackFloorPriceToMax(MaxAdView view, double price) {
        view.setExtraParameter(FLOOR_CPM, floorCpm(price));
    }

    public static void setHotSplashBackFloorPriceToMax(MaxAppOpenAd ad, double price) {
        ad.setExtraParameter(FLOOR_CPM, floorCpm(price));
    }

    public static void setIntBackFloorPriceToMax(MaxInterstitialAd ad, double price) {
        ad.setExtraParameter(FLOOR_CPM, floorCpm(price));
    }

    public static void setVideoBackFloorPriceToMax(MaxRewardedAd ad, double price) {
        ad.setExtraParameter(FLOOR_CPM, floorCpm(price));
    }

    private static String floorCpm(double price) {
        return String.valueOf(Math.max(price, 0) * 1000);
    }

    public static void setInterstitialAutoRetry(int reqOpzRule, Map<String, String> customParams, MaxInterstitialAd ad, PlatConfig platConfig, String adzCode) {
        ad.setExtraParameter(DISABLE_AUTO_RETRIES, String.valueOf(isAutoRetryClosed(reqOpzRule, platConfig)));
    }

    public static void setVideoAutoRetry(int reqOpzRule, Map<String, String> customParams, MaxRewardedAd ad, PlatConfig platConfig, String adzCode) {
        ad.setExtraParameter(DISABLE_AUTO_RETRIES, String.valueOf(isAutoRetryClosed(reqOpzRule, platConfig)));
    }

    private static boolean isAutoRetryClosed(int reqOpzRule, PlatConfig platConfig) {
        return reqOpzRule == REQ_OPZ_RULE_EXPLORE || platConfig.closeAutoRetry == 1;
    }

    /** 2 = loaded after the slot's time-out, 1 = loaded on a reload, 0 = a plain load. */
    public static int getShowType(int reqOpzRule, int reLoadTime, boolean isTimeOutSuccess) {
        if (isTimeOutSuccess) {
            return 2;
        }
        return reLoadTime > 0 ? 1 : 0;
    }
}
