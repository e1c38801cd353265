package com.ads.controllers;

import android.app.Activity;
import android.view.ViewGroup;

import com.ads.adapters.AdAdapter;
import com.ads.adapters.AdapterRegistry;

import config.AdzConfig;
import config.PlatConfig;

/**
 * Interstitial or rewarded video slot on the price-explore waterfall controller: builds the format's adapters
 * and passes their events to the controller and to AdsShowManager (FullScreenSlotEvents).
 */
public class ExploreAdController extends AdExploreController implements FullScreenSlotEvents {
    private final Activity activity;

    public ExploreAdController(Activity activity, AdzConfig config) {
        this.activity = activity;
        this.config = config;
        this.AdType = AdSlotController.adType(config.adzType);
    }

    @Override
    public AdzConfig getSlotConfig() {
        return config;
    }

    @Override
    public AdAdapter newDAUAdsdapter(Class<?> adapterClass, PlatConfig platConfig) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return AdapterRegistry.newAdapter(adapterClass, activity, content, config, platConfig, this);
    }

    @Override
    public void show() {
        if (!isLoaded()) {
            onAdFailedToShow("not loaded");
            return;
        }
        show(this);
    }

    @Override
    public void startShowTimeout() {
        mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
    }

    @Override
    public void cancelShowTimeout() {
        mHandler.removeCallbacks(TimeShowRunnable);
    }
}
