package com.ads.controllers;

import android.content.Context;

import com.ads.adapters.AdAdapter;
import com.ads.adapters.AdapterRegistry;

import java.util.HashMap;

import config.AdzConfig;

/**
 * What the ads manager asks of the controller of one slot, whatever its format and strategy.
 * Show results go to AdsShowManager.
 */
public interface AdSlotController {
    AdzConfig getSlotConfig();

    void init(Context context);

    void load();

    boolean isLoaded();

    boolean isRequestAds();

    void show();

    void hide();

    void pause();

    void resume();

    void reSetConfig(AdzConfig config);

    void onAdCloseRequest();

    HashMap<String, Double> getIntVideoSecondPrice(AdAdapter adapter);

    /**
     * The controller's AdType for a slot type: "video" for rewarded video, which restarts its bid
     * round after each close.
     */
    static String adType(int adzType) {
        switch (adzType) {
            case AdapterRegistry.BANNER:
                return "banner";
            case AdapterRegistry.INTERSTITIAL:
                return "interstitial";
            case AdapterRegistry.NATIVE:
                return "native";
            case AdapterRegistry.SPLASH:
                return "splash";
            default:
                return "video";
        }
    }
}
