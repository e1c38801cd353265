/*
 * Shows a Maticoo interstitial through the SDK's static InterstitialAd calls. startRequestAd reads
 * an app key and a pid from the config and initializes the SDK through MaticooInitManager. Once
 * initialization succeeds, loadInter registers mInterstitialAdListener for the pid and starts the
 * load. isLoaded, startShowAd and onFinishClearCache all act on the pid stored in mPid, and the
 * listener forwards SDK events to the base class notify methods.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;

import com.maticoo.sdk.ad.interstitial.InterstitialAd;
import com.maticoo.sdk.ad.interstitial.InterstitialAdListener;

/**
 * Maticoo interstitial. The SDK keys every ad by pid through static calls, so mPid must be set
 * before any of them.
 */
public class MaticooInterstitialAdapter extends BaseInterstitialAdapter {
    public static final int ADPLAT_ID = 258;//平台id
    private static final String TAG = "------Maticoo Interstitial ";

    /**
     * Written only in startRequestAd, from the second config field.
     */
    private String mPid;

    public MaticooInterstitialAdapter(Context context, config.InterstitialAdConfig adzConfig, config.PlatConfig platConfig, listener.InterstitialAdCallback listener) {
        super(context, adzConfig, platConfig, listener);
    }

    @Override
    public boolean isLoaded() {
        return InterstitialAd.isReady(mPid);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Destroys the ad for this pid.
        InterstitialAd.destroy(mPid);
    }


    @Override
    public boolean startRequestAd() {
        // A missing or finishing Activity stops the request before the config is read.
        if(ctx==null ||((Activity)ctx).isFinishing()){
            return false;
        }
        log("startRequestAd ");

        // For adIdVals "key1,pid1" the app key is "key1" and the pid is "pid1"; fewer than two
        // fields is a config error and the request fails.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2){
            log("参数配置错误 ");
            return false;
        }
        String appKey = adIds[0];
        mPid = adIds[1];

        // Initialization may finish later, so the load result arrives through these callbacks
        // rather than through the return value.
        MaticooInitManager.getInstance().initSDK(ctx, appKey, new BaseInitManager.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object o) {
                loadInter();
            }

            @Override
            public void onInitFail(Object errorMsg) {
                log("onInitFail " + errorMsg);
                notifyRequestAdFail("init fail " + errorMsg);
            }
        });

        // true only means the request started; success or failure is reported later by the
        // listener or by onInitFail.
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing())
            return;

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread, so a pid with no ready ad shows
                // nothing.
                if (isLoaded()) {
                    //展示广告
                    InterstitialAd.showAd(mPid);
                }
            }
        });
    }

    /**
     * The listener is set before loadAd so that load callbacks for this pid reach the adapter.
     */
    private void loadInter(){
        //设置广告加载回调
        InterstitialAd.setAdListener(mPid,mInterstitialAdListener);
        //开始加载广告
        InterstitialAd.loadAd(mPid);
    }
    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdClicked(String pid) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdClosed(String pid) {
            log("onAdClosed ");
            notifyCloseAd();
        }

        @Override
        public void onAdDisplayFailed(String pid, com.maticoo.sdk.ad.utils.error.Error error) {
            // When the SDK gives no error object, an empty message is reported.
            String msg = "";
            if (error != null) {
                msg = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
            }
            log("onAdDisplayFailed "+ msg);
            notifyShowAdError(0,msg);
            // A display failure is followed by the same close event that a normal dismissal sends.
            notifyCloseAd();
        }

        @Override
        public void onAdDisplayed(String pid) {
            log("onAdDisplayed ");
            notifyShowAd();
        }

        @Override
        public void onAdLoadFailed(String pid, com.maticoo.sdk.ad.utils.error.Error error) {
            String msg = "";
            if (error != null) {
                msg = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
            }
            log("onAdLoadFailed "+ msg);
            notifyRequestAdFail(msg);
        }

        @Override
        public void onAdLoadSuccess(String pid) {
            log("onAdLoadSuccess ");
            notifyRequestAdSuccess();
        }
    };

    private void log(String msg) {
        com.jh.utils.LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

}
