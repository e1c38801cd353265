/*
 * Shows a Vungle interstitial as a hot splash ad. startRequestAd reads the app and placement ids,
 * initialises the SDK through VungleSdkManager, and loads only after init succeeds. The listener
 * maps load, impression, click, end and failure callbacks to adapter notifications. startShowAd
 * plays the ad on the UI thread only when isLoaded finds it playable.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.synovan.adapters.BaseInitManager.SdkInitCallback;
import com.jh.utils.LogUtil;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleError;

import config.AdzConfigBundle;
import config.PlatConfig;
import listener.AdListenerBundle;

public class VungleHotSplash extends BaseSplashAdapter {
    public static final int ADPLAT_ID = 111;
    private static final String TAG = "------Vungle HotSplash ";

    /**
     * Placement id, the second entry of adIdVals, set by startRequestAd before loadAd reads it.
     */
    private String mPid;
    private InterstitialAd mInterstitialAd;

    public VungleHotSplash(ViewGroup container, Context context, AdzConfigBundle adConfig,
                           PlatConfig platConfig, AdListenerBundle adsListener) {
        super(container, context, adConfig, platConfig, adsListener);
    }

    /**
     * Each call replaces the previous ad object, so isLoaded and showSplashAd always refer to the
     * latest load.
     */
    private void loadAd() {
        mInterstitialAd = new InterstitialAd(ctx, mPid, new AdConfig());
        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(@NonNull BaseAd baseAd) {
                log("onAdLoaded ");
                // A null ad yields an empty creative id.
                String creativeId = baseAd != null ? baseAd.getCreativeId() : "";
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            }

            @Override
            public void onAdStart(@NonNull BaseAd baseAd) {

            }

            @Override
            public void onAdImpression(@NonNull BaseAd baseAd) {
                log("onAdImpression ");
                notifyShowAd();
            }

            @Override
            public void onAdEnd(@NonNull BaseAd baseAd) {
                log("onAdEnd ");
                notifyCloseAd();
            }

            @Override
            public void onAdClicked(@NonNull BaseAd baseAd) {
                log("onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
                log("onAdFailedToLoad " + adError.getErrorMessage());
                notifyRequestAdFail(adError.getCode(),adError.getErrorMessage());
            }

            @Override
            public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
                // A play failure is reported as a show error followed by a close, so the splash
                // flow still ends.
                log("onAdFailedToPlay:" + adError.getErrorMessage());
                notifyShowAdError(adError.getCode(),adError.getErrorMessage());
                notifyCloseAd();
            }

            @Override
            public void onAdLeftApplication(@NonNull BaseAd baseAd) {

            }
        });
        mInterstitialAd.load();
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public boolean startRequestAd() {
        if(ctx == null || ((Activity) ctx).isFinishing()){
            return false;
        }

        // 获取所需的广告数据
        String[] splitstr = adPlatConfig.adIdVals.split(",");
        if (splitstr.length < 2) {
            return false;
        }
        String mAppid = splitstr[0];
        mPid = splitstr[1];

        log("广告开始 ");
        log("appid: " + mAppid + " placementId:" + mPid);

        if (TextUtils.isEmpty(mAppid) || TextUtils.isEmpty(mPid)) {
            log("ID 填写异常");
            return false;
        }

        // The load runs only on init success. An init failure is notified as a request failure.
        VungleSdkManager.getInstance().initSDK(ctx, mAppid, new SdkInitCallback() {
            @Override
            public void onInitSucceed(Object data) {
                loadAd();
            }

            @Override
            public void onInitFail(Object data) {
                log("onInitFail " + data);
                notifyRequestAdFail(-999, "init fail " + data);
            }
        });


        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSplashAd();
            }
        });
    }

    private void showSplashAd() {
        // Does nothing when the ad cannot be played, so no show or close notice follows.
        if (isLoaded()) {
            log("showSplashAd ");
            mInterstitialAd.play(ctx);
        }
    }

    @Override
    public boolean isLoaded() {
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 超时");
    }

}
