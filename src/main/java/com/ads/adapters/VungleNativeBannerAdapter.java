/*
 * Loads a Vungle native ad and displays it as a small banner. startRequestAd reads an app id and
 * placement id from the config. If the SDK is not yet initialized, it starts initialization and
 * fails the request; otherwise loadAd creates a NativeAd wired to adListener. The load counts as a
 * success only when the ad has a title. startShowAd then, on the UI thread, renders title, body,
 * call-to-action and media into a new FrameLayout and registers it for clicks and impressions.
 * onFinishClearCache removes that layout and unregisters the ad.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.vungle.ads.BaseAd;
import com.vungle.ads.NativeAd;
import com.vungle.ads.NativeAdListener;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.ui.view.MediaView;
import com.common.common.utils.DateUtil;
import com.jh.utils.LogUtil;
import com.jh.view.NativeRenderView;

import config.AdConfig2;
import config.PlatConfig;
import listener.AdEventSink;

import java.util.ArrayList;
import java.util.List;

public class VungleNativeBannerAdapter extends BannerAdapterBase {

    public final static int ADPLAT_ID = 196;
    private final static String TAG = "------Vungle Native Banner ";

    /**
     * Replaced on every loadAd and set to null by onFinishClearCache.
     */
    private NativeAd mNativeAd;
    /**
     * Created anew by each renderBannerView and removed from rootView on cache clear.
     */
    private FrameLayout mBannerLayout;
    /**
     * Set by startRequestAd and read by loadAd.
     */
    private String placementId;

    public VungleNativeBannerAdapter(ViewGroup adsContainer, Context ctx, AdConfig2 adPlatConfig2, PlatConfig platConfig,
                             AdEventSink adsListener) {
        super(adsContainer, ctx, adPlatConfig2, platConfig, adsListener);

    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        String adId = adPlatConfig.adIdVals;
        String[] str = adId.split(",");
        // adIdVals needs at least "appId,placementId"; for example "app1,pl1" gives appId "app1"
        // and placementId "pl1".
        if (str.length < 2) {
            return false;
        }
        String appId = str[0];
        placementId = str[1];
        log("广告开始 appId：" + appId + " placementId:" + placementId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            log("ID 填写异常");
            return false;
        }
        // When the SDK is not initialized, initialization is started and this request returns
        // false without loading; only a later call that finds the SDK initialized reaches loadAd.
        boolean isInit = VungleSdkManager.getInstance().isInit();
        if (!isInit) {
            VungleSdkManager.getInstance().initSDK(ctx, str[0], null);
            log(" vungle not init");
            return false;
        }
        loadAd();
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same title check as onAdLoaded, so only an ad that was reported as loaded gets
                // rendered.
                if (mNativeAd != null && !TextUtils.isEmpty(mNativeAd.getAdTitle())) {
                    renderBannerView();
                }
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (rootView != null) {
            rootView.removeView(mBannerLayout);
        }
        if(mNativeAd != null){
            // The ad is unregistered from its views before the reference is dropped.
            mNativeAd.unregisterView();
            mNativeAd = null;
        }
    }

    private void loadAd() {
        mNativeAd = new NativeAd(ctx, placementId);
        mNativeAd.setAdListener(adListener);
        mNativeAd.load();
    }

    //日志信息
    private void log(String msg) {
        //方便针对不同的id 写log
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    private void renderBannerView(){
        // A fresh media view and layout are made for each render; the media area is 100 by 56 dp,
        // converted to pixels with dip2px.
        MediaView mediaView = new MediaView(ctx);
        mBannerLayout = new FrameLayout(ctx);
        new NativeRenderView.Builder()
                .setRenderType(1)
                .setNativeAdLayout(mBannerLayout)
                .setMediaView(mediaView)
                .setTitle(mNativeAd.getAdTitle())
                .setDesc(mNativeAd.getAdBodyText())
                .setCtaText(mNativeAd.getAdCallToActionText())
                .setMediaLayoutType(1)
                .setMediaH(DateUtil.dip2px(ctx, 56.0f))
                .setMediaW(DateUtil.dip2px(ctx, 100.0f))
                .build(ctx).render(new NativeRenderView.RenderListener() {
            @Override
            public void onRenderSuccess(NativeRenderView renderView) {
                log("onRenderSuccess ");
                List<View> view = new ArrayList<>();
                view.add(mBannerLayout);
                // Registration happens only after rendering succeeds, with the whole banner layout
                // as the clickable view, so clicks and impressions reach adListener.
                mNativeAd.registerViewForInteraction(mBannerLayout, mediaView, null, view);
                addAdView(renderView);
            }

            @Override
            public void onRenderFail(String msg) {
                log("onRenderFail ");
                // A render failure is reported as a failed request with code -999, although the ad
                // itself had loaded.
                notifyRequestAdFail(-999, msg);
            }
        });
    }

    /**
     * Forwards impressions, clicks and failures to the base adapter; left-application and start
     * events are ignored.
     */
    NativeAdListener adListener = new NativeAdListener() {
        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            notifyShowAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToLoad " + vungleError.getErrorMessage());
            // Load failures pass on the SDK's own error code and message.
            notifyRequestAdFail(vungleError.getCode(),vungleError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            // Play failures are reported as show errors without being logged.
            notifyShowAdError(vungleError.getCode(),vungleError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");
            // Stays an empty string if no ad object is passed in.
            String requestId = "";
            if (baseAd != null) {
                requestId = baseAd.getCreativeId();
            }
            setCreativeId(requestId);
            // An ad loaded without a title sends no success or failure notification.
            if(mNativeAd != null && !TextUtils.isEmpty(mNativeAd.getAdTitle())){
                notifyRequestAdSuccess();
            }
        }
    };
}
