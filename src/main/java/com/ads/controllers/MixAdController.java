package com.ads.controllers;

import android.app.Activity;

import com.ads.adapters.AdAdapter;

import config.AdzConfig;
import config.PlatConfig;

/**
 * Interstitial or rewarded video slot on the mixed cluster controller: builds the format's adapters
 * and passes their events to the controller and to AdsShowManager (FullScreenSlotEvents).
 */
public class MixAdController extends MixClusterController implements FullScreenSlotEvents {
    public MixAdController(Activity activity, AdzConfig config) {
        setSlot(activity, config);
    }

    @Override
    public AdAdapter newDAUAdsdapter(Class<?> adapterClass, PlatConfig platConfig) {
        return newContentAdapter(adapterClass, platConfig, this);
    }

    @Override
    public void showLoaded() {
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
