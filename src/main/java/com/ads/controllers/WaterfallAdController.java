/*
 * Full-screen slot (interstitial, video or splash, by config) on WaterfallBidController. Its
 * adapters come from newContentAdapter with this object as listener. show() passes a ShowCallback
 * that reports the result to AdsShowManager: on success it starts the show timeout, and on failure
 * it calls reportPlatformRequest. Adapter events go to the controller's handlers and to
 * AdsShowManager. Each successful load rechecks the game's video button, and each close cancels
 * the timeout and calls reportPlatformRequest.
 */
package com.ads.controllers;

import android.app.Activity;

import com.ads.adapters.AdAdapter;
import com.ads.adapters.AdapterRegistry;
import com.jh.sdk.AdsRequestManager;
import com.jh.sdk.AdsShowManager;

import config.AdzConfig;
import config.PlatConfig;
import listener.AdListener;
import listener.AdListenerBundle;

/**
 * Interstitial, rewarded video or splash slot on the waterfall + bid controller: builds the
 * format's adapters and passes their events to the controller and to AdsShowManager.
 */
public class WaterfallAdController extends WaterfallBidController implements AdSlotController, AdListener, AdListenerBundle {
    public WaterfallAdController(Activity activity, AdzConfig config) {
        setSlot(activity, config);
    }

    @Override
    public AdAdapter newDAUAdsdapter(Class<?> adapterClass, PlatConfig platConfig) {
        return newContentAdapter(adapterClass, platConfig, this);
    }

    @Override
    public void show() {
        show(new ShowCallback() {
            @Override
            public void onAdSuccessShow(double price) {
                // The timeout runs from a successful show until onShowAd or onCloseAd removes it.
                mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
                AdsShowManager.getInstance().onShowResult(config, true);
            }

            @Override
            public void onAdFailedToShow(String reason) {
                AdsShowManager.getInstance().onShowResult(config, false);
                // A failed show calls reportPlatformRequest, the same as a close does.
                reportPlatformRequest();
            }
        });
    }

    /**
     * There is nothing to hide; the slot ends only through the adapter's onCloseAd.
     */
    @Override
    public void hide() {
    }

    /**
     * Only video slots do anything here. Slot code "VIDEO3" checks the VIDEO3 button and any other
     * video code checks the VIDEO1 button. For example, adzCode "VIDEO2" leads to
     * checkVideo1ButtonStatus. Other slot types return at once.
     */
    @Override
    public void setVideoStateCallBack() {
        if (config.adzType == AdapterRegistry.VIDEO) {
            if ("VIDEO3".equals(config.adzCode)) {
                AdsRequestManager.getInstance().checkVideo3ButtonStatus();
            } else {
                AdsRequestManager.getInstance().checkVideo1ButtonStatus();
            }
        }
    }

    // ---- adapter events

    @Override
    public void onBidPrice(AdAdapter adapter) {
        onAdBidPrice(adapter);
    }

    @Override
    public void onReceiveAdFailed(AdAdapter adapter, String error) {
        onAdFailedToLoad(adapter, error);
    }

    @Override
    public void onReceiveAdSuccess(AdAdapter adapter) {
        onAdLoaded(adapter);
        // This runs after every successful load, so a video button is rechecked each time an
        // adapter fills.
        setVideoStateCallBack();
    }

    @Override
    public void onShowAd(AdAdapter adapter) {
        // This removes the timeout posted by the success callback in show().
        mHandler.removeCallbacks(TimeShowRunnable);
        AdsShowManager.getInstance().onAdShow(config, adapter);
    }

    @Override
    public void onClickAd(AdAdapter adapter) {
        AdsShowManager.getInstance().onAdClick(config);
    }

    @Override
    public void onCloseAd(AdAdapter adapter) {
        // The timeout is removed again here, so a close that arrives without an earlier onShowAd
        // also clears it.
        mHandler.removeCallbacks(TimeShowRunnable);
        onAdClosed(adapter);
        AdsShowManager.getInstance().onAdClose(config);
        // The closed ad is used up: load again when nothing else is cached.
        reportPlatformRequest();
    }

    @Override
    public void onVideoCompleted(AdAdapter adapter) {
    }

    /**
     * Only the reward reaches AdsShowManager; onVideoCompleted above does nothing.
     */
    @Override
    public void onVideoRewarded(AdAdapter adapter, String reward) {
        AdsShowManager.getInstance().onVideoReward(config);
    }
}
