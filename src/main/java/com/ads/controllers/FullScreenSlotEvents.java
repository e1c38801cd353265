package com.ads.controllers;

import com.ads.adapters.AdAdapter;
import com.jh.sdk.AdsShowManager;

import listener.AdListener;
import listener.AdListenerBundle;

/**
 * Interstitial or rewarded video slot on a cluster controller: passes its adapters' events and its
 * show result to the controller (the methods it inherits from it) and to AdsShowManager. The slot is
 * its own show callback.
 */
interface FullScreenSlotEvents extends AdSlotController, AdListener, AdListenerBundle, AdExploreController.ShowCallback,
        MixClusterController.ShowCallback, DauRepeatExploreController.AdShowCallback {
    void onAdBidPrice(AdAdapter adapter);

    void onAdFailedToLoad(AdAdapter adapter);

    void onAdLoaded(AdAdapter adapter);

    void onAdStarted(AdAdapter adapter);

    void onAdClosed(AdAdapter adapter);

    /**
     * Posts the timeout that releases a shown ad whose show never ends.
     */
    void startShowTimeout();

    void cancelShowTimeout();

    /**
     * Shows the loaded ad through the controller, the slot being its show callback.
     */
    void showLoaded();

    @Override
    default void show() {
        if (!isLoaded()) {
            onAdFailedToShow("not loaded");
            return;
        }
        showLoaded();
    }

    @Override
    default void onAdSuccessShow(double price) {
        startShowTimeout();
        AdsShowManager.getInstance().onShowResult(getSlotConfig(), true);
    }

    @Override
    default void onAdFailedToShow(String error) {
        AdsShowManager.getInstance().onShowResult(getSlotConfig(), false);
    }

    @Override
    default void hide() {
    }

    // ---- adapter events

    @Override
    default void onBidPrice(AdAdapter adapter) {
        onAdBidPrice(adapter);
    }

    @Override
    default void onReceiveAdFailed(AdAdapter adapter, String error) {
        onAdFailedToLoad(adapter);
    }

    @Override
    default void onReceiveAdSuccess(AdAdapter adapter) {
        onAdLoaded(adapter);
    }

    @Override
    default void onShowAd(AdAdapter adapter) {
        cancelShowTimeout();
        onAdStarted(adapter);
        AdsShowManager.getInstance().onAdShow(getSlotConfig(), adapter);
    }

    @Override
    default void onClickAd(AdAdapter adapter) {
        AdsShowManager.getInstance().onAdClick(getSlotConfig());
    }

    @Override
    default void onCloseAd(AdAdapter adapter) {
        cancelShowTimeout();
        onAdClosed(adapter);
        AdsShowManager.getInstance().onAdClose(getSlotConfig());
    }

    @Override
    default void onVideoCompleted(AdAdapter adapter) {
    }

    @Override
    default void onVideoRewarded(AdAdapter adapter, String reward) {
        AdsShowManager.getInstance().onVideoReward(getSlotConfig());
    }
}
