/*
 * Loads and shows a Google Mobile Ads interstitial for one ad slot and forwards its lifecycle to
 * the base adapter's notify methods. startRequestAd resets the per-request flags, builds the unit
 * id from the config, waits for AdmobSdkManager to initialize and then loads on the UI thread. The
 * load callback stores the ad, records the load time and attaches a full-screen callback that
 * reports click, show, close and show errors. isLoaded pairs the loaded flag with a one-hour
 * freshness check, startShowAd shows the stored ad, and onFinishClearCache drops it. The callbacks
 * share the interstialLoaded, isShow and isClick flags with the request and show paths.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import adrequest.AdRequestFactory;
import config.PlatConfig;
import config.InterstitialAdConfig;
import listener.InterstitialAdCallback;
import com.jh.utils.LogUtil;
import utils.AdReporter;

public class AdmobInterstitialAdapter extends BaseInterstitialAdapter {
    public final static int ADPLAT_ID = 807;
    public final static int ADPLAT_ID2 = 881;
    /**
     * Set true only in onAdLoaded. It is cleared by a new request, a load failure and
     * onFinishClearCache.
     */
    private boolean interstialLoaded = false;
    /**
     * isShow and isClick make the show and click notifications fire at most once per request.
     * startRequestAd resets both.
     */
    private boolean isShow = false;
    private boolean isClick = false;
    private String mPid;
    private InterstitialAd mInterstitialAd;
    /**
     * Epoch seconds of the last successful load. It stays 0 until an ad has loaded.
     */
    private long mInterLoadedTime = 0;
    // 缓存时间1小时（秒）
    private static long ONE_HOUR_TIME = 3600;

    public AdmobInterstitialAdapter(Context context, InterstitialAdConfig adzConfig,
                                    PlatConfig platConfig, InterstitialAdCallback listener) {
        super(context, adzConfig, platConfig, listener);
    }

    /**
     * Builds the request through the shared factory with the current mPid, so it must only run
     * after startRequestAd has set mPid.
     */
    private AdRequest getRequest() {
        AdRequestFactory factory = AdRequestFactory.getInstance();
        return factory.getRequest(ctx, null, mPid);

    }

    @Override
    public boolean isLoaded() {
        return interstialLoaded && isReadyShow();
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    /**
     * Compares elapsed seconds with ONE_HOUR_TIME, inclusive. Loaded at 1000 s: at 4600 s the gap
     * is 3600 and the ad counts as ready; at 4601 s it does not. A load time of 0 always counts as
     * ready.
     */
    private boolean isReadyShow() {
        long temp_time = System.currentTimeMillis() / 1000;
        long time = temp_time - mInterLoadedTime;
        LogUtil.LogE("showInterstitial time : " + time);
        if (mInterLoadedTime == 0 || time <= ONE_HOUR_TIME) {
            return true;
        } else {
            LogUtil.LogE("showInterstitial over time  ");
            return false;
        }
    }


    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        interstialLoaded = false;
        if (mInterstitialAd != null) {
            mInterstitialAd = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // Clearing the flags lets a fresh load be accepted and lets show and click be reported
        // again for this request.
        interstialLoaded = false;
        isShow = false;
        isClick = false;
        String[] adid = adPlatConfig.adIdVals.split(",");
        if (adid.length < 2) {
            return false;
        }
        // Only the first two comma-separated values are used, joined with a comma. For adIdVals
        // "a,b,c", mPid is "a,b".
        mPid = adid[0] + "," + adid[1];
        log("pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        // The load starts only after init succeeds. On init failure nothing is loaded or reported
        // here.
        AdmobSdkManager.getInstance().initSDK(ctx, "", new BaseInitManager.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object result) {
                // ctx is cast to Activity, so the adapter requires an Activity context.
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                log("loadInters mInterstitialAd : " + mInterstitialAd);
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InterstitialAd.load(ctx, mPid, getRequest(), mInterAdLoadListener);
                    }
                });
            }

            @Override
            public void onInitFail(Object result) {
            }
        });
        // True means the request was started. The outcome arrives later through
        // mInterAdLoadListener.
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd  ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mInterstitialAd is null before a load or after onFinishClearCache, and then
                // nothing is shown.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show((Activity) ctx);
                }
            }
        });
    }

    private void log(String msg) {
        // The adz code "INTERSTITAL3" is labelled "Home Interstitial" in the log tag; every other
        // code is labelled "Interstitial".
        String adzCode = TextUtils.equals("INTERSTITAL3", adzConfig.adzCode) ? "Home Interstitial" : "Interstitial";
        String tag = adPlatConfig.platId + "------A4g " + adzCode;
        LogUtil.LogDByDebug(tag + msg);
    }

    private InterstitialAdLoadCallback mInterAdLoadListener = new InterstitialAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            interstialLoaded = false;
            log("FailedToLoad = " + loadAdError.getCode() + " " + loadAdError.getMessage());
            notifyRequestAdFail("FailedToLoad = " + loadAdError.getCode());
            AdReporter.getInstance().reportErrorMsg(new AdReporter.ErrorInfo(loadAdError.getCode(), loadAdError.getMessage()));
        }

        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            // Only the first load per request is handled. Any later onAdLoaded is ignored until
            // startRequestAd resets the flag.
            if (!interstialLoaded) {
                interstialLoaded = true;
                log(" Loaded");
                mInterstitialAd = interstitialAd;
                // Stored in seconds to match isReadyShow's arithmetic.
                mInterLoadedTime = System.currentTimeMillis() / 1000;
                if (mInterstitialAd != null) {
                    ResponseInfo responseInfo = mInterstitialAd.getResponseInfo();
                    // The response id is reported as the creative id.
                    String creativeId = responseInfo.getResponseId();
                    log("creativeId:"+creativeId);
                    setCreativeId(creativeId);
                }
                notifyRequestAdSuccess();
                AdReporter.getInstance().reportAdSuccess();
                // The full-screen callback is attached to the stored ad before it can be shown
                // through startShowAd.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        log(" onAdClicked");
                        // Repeated clicks within one request produce a single click notification.
                        if (!isClick) {
                            notifyClickAd();
                            isClick = true;
                        }
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        log(" Closed");
                        notifyCloseAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        log(" onAdFailedToShowFullScreenContent");
                        notifyShowAdError(adError.getCode(), adError.getMessage());
                    }

                    @Override
                    public void onAdImpression() {
                        log(" onAdImpression");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        log(" Opened");
                        // A repeated opened event within one request does not report a second
                        // show.
                        if (!isShow) {
                            notifyShowAd();
                            isShow = true;
                        }
                    }
                });
            }
        }
    };
}
