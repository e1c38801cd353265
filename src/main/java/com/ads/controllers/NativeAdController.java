/*
 * Native slot controller built on RotaAdController. Its adapters come from AdapterRegistry, each
 * given the same RelativeLayout as root view and this controller as listener. show() attaches that
 * layout and asks the controller to show with a callback and a NativeAdContainer.AdShowView. A
 * successful show posts TimeShowRunnable, which onShowAd removes. hide() finishes the adapter held
 * in mShowAdapter and detaches the layout. Adapter events go both to the controller's bid, load
 * and close handlers and to AdsShowManager.
 */
package com.ads.controllers;

import android.app.Activity;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.ads.adapters.AdAdapter;
import com.ads.adapters.AdapterRegistry;
import com.jh.sdk.AdsShowManager;
import com.jh.view.NativeAdContainer;

import config.AdzConfig;
import config.PlatConfig;
import listener.AdStatsSink;

/**
 * Native slot: rotates and bids its native ads and renders the best one into a container on the
 * game's screen.
 */
public class NativeAdController extends RotaAdController implements AdSlotController, AdStatsSink {
    public NativeAdController(Activity activity, AdzConfig config) {
        setSlot(activity, config);
        // rootView is created once per controller; newDAUAdsdapter hands this same view to every
        // adapter, and show and hide attach and detach it.
        rootView = new RelativeLayout(activity);
    }

    @Override
    public AdAdapter newDAUAdsdapter(Class<?> adapterClass, PlatConfig platConfig) {
        return AdapterRegistry.newAdapter(adapterClass, activity, rootView, config, platConfig, this);
    }

    @Override
    public void show() {
        // The container is attached before the show request and stays attached even if the show
        // fails; only hide() removes it.
        addContainer(rootView, Gravity.CENTER);
        show(new AdShowListener() {
            @Override
            public void onAdSuccessShow() {
                // The show timeout starts only after a successful show; onShowAd cancels it once
                // an adapter reports its display.
                mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
                AdsShowManager.getInstance().onShowResult(config, true);
            }

            @Override
            public void onAdFailedToShow(String reason) {
                AdsShowManager.getInstance().onShowResult(config, false);
            }
        }, new NativeAdContainer.AdShowView());
    }

    @Override
    public void hide() {
        // mShowAdapter is read once into a local, so the null check, finish and onAdClosed all use
        // the same adapter.
        AdAdapter shown = mShowAdapter;
        if (shown != null) {
            shown.finish();
            // A hide counts as a close for the controller, but unlike onCloseAd it does not report
            // onAdClose to AdsShowManager.
            onAdClosed(shown);
        }
        // This runs even when no ad is shown, so hide() also detaches the container after a failed
        // show.
        removeContainer(rootView);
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
        onAdClosed(adapter);
        AdsShowManager.getInstance().onAdClose(config);
    }
}
