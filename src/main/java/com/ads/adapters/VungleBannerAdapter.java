/*
 * Loads and shows a standard-size Vungle banner. startRequestAd reads the app key and placement id
 * from the comma-separated config, initializes the SDK if needed, then creates and loads a
 * VungleBannerView whose events go to the shared adListener. startShowAd adds the loaded view to
 * the root view on the UI thread, and onFinishClearCache removes and finishes it.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jh.utils.LogUtil;
import com.vungle.ads.BannerAdListener;
import com.vungle.ads.BaseAd;
import com.vungle.ads.VungleAdSize;
import com.vungle.ads.VungleBannerView;
import com.vungle.ads.VungleError;

import config.PlatConfig;
import config.AdConfig2;
import listener.AdEventSink;

public class VungleBannerAdapter extends BannerAdapterBase {
    public static final int ADPLAT_ID = 111;
    /**
     * Set by each successful request; null after release, which makes startShowAd add nothing.
     */
    private VungleBannerView adViewAd;
    private String placementId = null;

    public VungleBannerAdapter(ViewGroup rootView, Context ctx, AdConfig2 adzConfig, PlatConfig adPlatConfig, AdEventSink adsListener) {
        super(rootView, ctx, adzConfig, adPlatConfig, adsListener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Vungle Banner " + msg);
    }

    /**
     * Removes the banner from the root view before finishing it and detaching the listener. A
     * second call does nothing because the view is already null.
     */
    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        log(" rootView:" + rootView);
        if (adViewAd != null) {
            if (rootView != null) {
                rootView.removeView(adViewAd);
            }

            adViewAd.finishAd();
            adViewAd.setAdListener(null);
            adViewAd = null;
        }

    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        String idString = adPlatConfig.adIdVals;
        // The config needs at least two comma-separated values: for "k,p" the app key is "k" and
        // the placement id is "p"; any extra values are ignored.
        String[] ids = idString.split(",");
        if (ids.length < 2) {
            return false;
        }

        String appKey = ids[0];
        placementId = ids[1];

        log("广告开始 appId：" + appKey + " placementId:" + placementId);
        if (TextUtils.isEmpty(appKey) ||
                TextUtils.isEmpty(placementId)) {
            log("ID 填写异常");
            return false;
        }

        // When the SDK is not initialized, the request fails now but starts SDK setup, so a later
        // request can load.
        if (!VungleSdkManager.getInstance().isInit()) {
            VungleSdkManager.getInstance().initSDK(ctx, ids[0], null);
            log(" vungle not init");
            return false;
        }

        // The listener is attached before load so that load results reach this adapter. Returning
        // true means the load has started, not that an ad is ready.
        adViewAd = new VungleBannerView(ctx, placementId, VungleAdSize.BANNER);
        adViewAd.setAdListener(adListener);
        adViewAd.load();

        return true;
    }

    /**
     * The view is added on the UI thread; after a failed or cleared request there is nothing to
     * add.
     */
    @Override
    public void startShowAd() {
        log(" startShowAd ");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adViewAd != null) {
                    addAdView(adViewAd);
                }
            }
        });

    }

    /**
     * Maps SDK events onto the base notifications. A load success records the creative id, or an
     * empty one when the ad is null, before reporting success. Impressions count as shows, and
     * load or play failures pass on the SDK's error code and message.
     */
    BannerAdListener adListener = new BannerAdListener() {
        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");
            String creativeId = baseAd != null ? baseAd.getCreativeId() : "";
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
            log("onAdStart ");
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            notifyShowAd();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
            log("onAdLeftApplication ");
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            log("onAdFailedToLoad " + adError.getErrorMessage());
            notifyRequestAdFail(adError.getCode(), adError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            notifyShowAdError(adError.getCode(), adError.getErrorMessage());
        }
    };
}
