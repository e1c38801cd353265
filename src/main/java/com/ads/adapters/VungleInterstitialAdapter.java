/*
 * Loads and shows a Vungle interstitial ad, reporting its lifecycle to the listener handed to the
 * base adapter. startRequestAd splits the configured IDs into an app ID and a placement ID and
 * starts the SDK through VungleSdkManager. Once the SDK is ready, loadAd creates the
 * InterstitialAd for the stored placement. Load, impression, click, close and error events of that
 * ad are passed to the base notify methods, and startShowAd plays the ad only while isLoaded
 * reports it playable.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import config.InterstitialAdConfig;
import config.PlatConfig;
import listener.InterstitialAdCallback;
import com.jh.utils.LogUtil;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleError;
import com.synovan.adapters.BaseInitManager.SdkInitCallback;
import com.synovan.adapters.BaseInterstitialAdapter;

public class VungleInterstitialAdapter extends BaseInterstitialAdapter {

    public static final int ADPLAT_ID = 111;
    private InterstitialAd mInterstitialAd;

    /**
     * Set in startRequestAd and read later by loadAd, which runs from the init callback.
     */
    private String placementId = null;

    public VungleInterstitialAdapter(Context context, InterstitialAdConfig adzConfig, PlatConfig platConfig, InterstitialAdCallback listener) {
        super(context, adzConfig, platConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        // adIdVals holds appId,placementId, e.g. "abc,123" gives appId "abc" and placementId
        // "123", and extra parts are ignored; "abc" alone, or "abc," since split drops trailing
        // empty parts, gives one part and returns false.
        String[] adId = adPlatConfig.adIdVals.split(",");
        if (adId.length < 2) {
            return false;
        }
        String appId = adId[0];
        placementId = adId[1];
        log("广告开始 appId：" + appId + " placementId:" + placementId);
        // A leading comma, as in ",123", leaves appId empty and is rejected here.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            log("ID 填写异常");
            return false;
        }
        // ctx must be an Activity for this cast; a finishing Activity refuses the request.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Loading starts only after init succeeds. Init failure is reported as a request failure,
        // and true is returned before any load result.
        VungleSdkManager.getInstance().initSDK(ctx, appId, new SdkInitCallback() {
            @Override
            public void onInitSucceed(Object o) {
                loadAd();
            }

            @Override
            public void onInitFail(Object o) {
                log("onInitFail " + o);
                notifyRequestAdFail(-999, "init fail " + o);
            }
        });
        return true;
    }

    private void loadAd() {
        // A new ad object with a default AdConfig replaces any earlier one each time loading runs.
        mInterstitialAd = new InterstitialAd(ctx, placementId, new AdConfig());
        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdEnd(@NonNull BaseAd baseAd) {
                log("onAdEnd ");
                notifyCloseAd();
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
            public void onAdClicked(@NonNull BaseAd baseAd) {

                log("onAdClicked ");

                notifyClickAd();
            }

            @Override
            public void onAdLeftApplication(@NonNull BaseAd baseAd) {

            }

            @Override
            public void onAdLoaded(@NonNull BaseAd baseAd) {

                log("onAdLoad ");
                if (baseAd != null) {
                    // The creative ID of the loaded ad is recorded, or an empty one if none is
                    // passed, before success is reported.
                    setCreativeId(baseAd.getCreativeId());
                } else {
                    setCreativeId("");
                }
                notifyRequestAdSuccess();
            }

            @Override
            public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {

                log("onAdFailedToLoad "+vungleError.getErrorMessage());
                notifyRequestAdFail(vungleError.getCode(), vungleError.getErrorMessage());
            }

            @Override
            public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {

                log("onAdFailedToPlay " + vungleError.getErrorMessage());
                // A playback failure is reported as a show error and then as a close, so the close
                // handling also runs when the ad never played.
                notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
                notifyCloseAd();
            }
        });
        mInterstitialAd.load();
    }

    @Override
    public void onFinishClearCache() {
        // Only logs; the loaded ad is kept for isLoaded and startShowAd.
        log("onFinishClearCache");
    }


    @Override
    public boolean isLoaded() {
        // Before loadAd has created the ad this is false; afterwards it depends on the SDK
        // reporting the ad as playable.
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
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
                // Rechecked on the UI thread, so a show call for an ad that cannot play does
                // nothing.
                if (isLoaded()) {
                    mInterstitialAd.play(ctx);
                }
            }
        });
    }

    @Override
    public void requestTimeOut() {
        // Only logs; nothing here stops a pending load.
        log(" requestTimeOut 超时");
    }

    private void log(String msg) {
        String log = adPlatConfig.platId + "------Vungle Interstitial ";
        LogUtil.LogDByDebug(log + msg);
    }
}
