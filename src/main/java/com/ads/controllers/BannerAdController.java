/*
 * Banner slot controller built on DAUBannerWaterFallController. It creates adapters into its own
 * container, receives their events itself, and moves each result into the base class's request and
 * cache maps. load marks the slot as requested and starts loading. Each fill is cached by plat id
 * and may trigger a show; each failure feeds the rotation and the all-failed check. show attaches
 * the container at the bottom of the screen and shows a cached banner, and hide undoes this and
 * finishes the banner that was shown.
 */
package com.ads.controllers;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.ads.adapters.AdAdapter;
import com.ads.adapters.AdapterRegistry;
import com.jh.sdk.AdsShowManager;
import com.jh.utils.LogUtil;

import config.AdzConfig;
import config.PlatConfig;
import listener.AdEventSink;

/**
 * Banner slot: rotates and bids its banners, keeps the loaded ones, and shows the best in a
 * container at the bottom of the game's screen while the game wants a banner.
 */
public class BannerAdController extends DAUBannerWaterFallController implements AdSlotController, AdEventSink {
    /**
     * Created once per controller and handed to every adapter as its rootView, so each new banner
     * replaces the last one inside it.
     */
    private final RelativeLayout container;
    /**
     * Set by load and never cleared in this class.
     */
    private boolean requestAds;

    public BannerAdController(Activity activity, AdzConfig config) {
        setSlot(activity, config);
        container = new RelativeLayout(activity);
    }

    @Override
    public AdAdapter newDAUAdsdapter(Class<?> adapterClass, PlatConfig platConfig) {
        return AdapterRegistry.newAdapter(adapterClass, activity, container, config, platConfig, this);
    }

    @Override
    protected void notifyReceiveAdFailed(String errorMsg) {
        LogUtil.LogDByDebug("banner " + config.adzCode + " request failed: " + errorMsg);
    }

    @Override
    protected View getBannerRootView() {
        return container;
    }

    @Override
    public void load() {
        requestAds = true;
        loadBanner();
    }

    @Override
    public boolean isLoaded() {
        // Loaded means at least one banner waits in cacheBannerAdapters.
        return !cacheBannerAdapters.isEmpty();
    }

    @Override
    public boolean isRequestAds() {
        return requestAds;
    }

    @Override
    public void show() {
        addContainer(container, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        showCacheBanner();
    }

    @Override
    public void hide() {
        close();
        // The shown adapter is read before the selection is cleared, so it can still be finished
        // afterwards.
        AdAdapter shown = mShowAdapter;
        setSelectBannerShowAdapter(null);
        if (shown != null) {
            shown.finish();
        }
        removeContainer(container);
    }

    @Override
    public void pause() {
        if (mShowAdapter != null) {
            mShowAdapter.onPause();
        }
    }

    @Override
    public void resume() {
        if (mShowAdapter != null) {
            mShowAdapter.onResume();
        }
    }

    /**
     * Linear scan of the slot's configured platforms; it tells whether a plat id belongs to the
     * configured waterfall or comes from outside it.
     */
    private boolean isInConfigPlat(int platId) {
        for (PlatConfig platConfig : config.adPlatDistribConfigs) {
            if (platConfig.platId == platId) {
                return true;
            }
        }
        return false;
    }

    /**
     * A waterfall result ends the rotation's round on success and moves it on on failure.
     */
    private void notifyRotation(AdAdapter adapter, boolean success) {
        // Bidding results do not move the waterfall rotation.
        if (adapter.isBidding()) {
            return;
        }
        int platId = adapter.getAdPlatId();
        // Three cases. An explore plat (checkNoExplorePlat is false) only schedules another
        // self-explore request after a failure, and its success is not reported. A plat in the
        // slot config reports to the waterfall round. Any other plat reports to the
        // out-of-waterfall round.
        if (!checkNoExplorePlat(platId)) {
            if (!success) {
                requestSelfExploreBanner(platId, getSelfExploreIntervalTime(), 0);
            }
        } else if (isInConfigPlat(platId)) {
            notifyWFReqCallBack(success);
        } else {
            notifyOutWFReqCallBack(success);
        }
    }

    // ---- adapter events

    @Override
    public void onBidPrice(AdAdapter adapter) {
        // Only client-to-server bids are priced here; other bid types are ignored.
        if (adapter.isC2SBidding()) {
            onC2SBidPrice(adapter);
        }
    }

    @Override
    public void onReceiveAdSuccess(AdAdapter adapter) {
        // The plat leaves the in-flight map before its result is recorded, and the failure path
        // does the same.
        requestBannerPlatIdAdapters.remove(adapter.getAdPlatId());
        cacheBannerAdapters.put(adapter.getAdPlatId(), adapter);
        recordBannerRequestResult(true, adapter.getAdPlatId());
        notifyRotation(adapter, true);
        // The banner is cached before checkNeedShowBanner runs, so the new fill can be picked for
        // showing.
        checkNeedShowBanner();
    }

    @Override
    public void onReceiveAdFailed(AdAdapter adapter, String error) {
        requestBannerPlatIdAdapters.remove(adapter.getAdPlatId());
        recordBannerRequestResult(false, adapter.getAdPlatId());
        notifyReceiveAdFailed(error);
        notifyRotation(adapter, false);
        // Runs after this plat has left the in-flight map, so the check counts it as finished.
        checkBannerAllRequestFail();
    }

    @Override
    public void onShowAd(AdAdapter adapter) {
        AdsShowManager.getInstance().onAdShow(config, adapter);
    }

    @Override
    public void onClickAd(AdAdapter adapter) {
        AdsShowManager.getInstance().onAdClick(config);
    }

    @Override
    public void onCloseAd(AdAdapter adapter) {
        AdsShowManager.getInstance().onAdClose(config);
    }
}
