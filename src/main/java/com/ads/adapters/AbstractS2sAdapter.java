package com.ads.adapters;

import android.content.Context;

import config.AdPlatConfig;
import config.PlatConfig;
import listener.AdListener;

/**
 * Rewarded or interstitial video adapter: the video start is the show, its end the close, and
 * completion and reward are told on their own.
 */
public abstract class AbstractS2sAdapter extends AdAdapter {

    public AbstractS2sAdapter(Context ctx, AdPlatConfig adzConfig, PlatConfig platConfig, AdListener listener) {
        super(null, ctx, adzConfig, platConfig, listener);
    }

    public void notifyVideoStarted() {
        notifyShowAd();
    }

    public void notifyVideoCompleted() {
        callListener(() -> ((AdListener) coreListener).onVideoCompleted(AbstractS2sAdapter.this));
    }

    public void notifyVideoRewarded(String reward) {
        callListener(() -> ((AdListener) coreListener).onVideoRewarded(AbstractS2sAdapter.this, reward));
    }

    public void notifyCloseVideoAd() {
        notifyCloseAd();
    }
}
