/*
 * Loads and shows an interstitial through an SDK wrapper, in either a plain or a bidding mode
 * chosen by isBidding. startRequestAd reads an app key and a placement id from the config and
 * initialises the SDK. In the init callback it calls closeAutoLoad for the placement, creates a
 * TPInterstitial with a listener and loads it. Load results are reported only while the request
 * has not timed out and the Activity is live; in bidding mode the ad's ecpm becomes the reported
 * price. startShowAd shows a ready ad on the UI thread, and onFinishClearCache destroys it.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;

import config.PlatConfig;
import config.InterstitialAdConfig;
import listener.InterstitialAdCallback;
import com.jh.utils.LogUtil;
import com.common.common.utils.NumberUtils;

//Tradplus 插屏广告
public class TradplusInterstitial extends BaseInterstitialAdapter {
    //渠道ID
    public final static int ADPLAT_ID = 744;
    public final static int ADPLAT_C2S_ID = 284;
    private final static String TRADPLUS_ADX = "Adx";
    private TPInterstitial tpInterstitial = null;

    public TradplusInterstitial(Context ctx, InterstitialAdConfig adzConfig, PlatConfig platConfig, InterstitialAdCallback listener) {
        super(ctx, adzConfig, platConfig,listener);
    }


    private void log(String msg) {
        // The tag differs by mode, so bidding and plain log lines can be told apart.
        String tag = (isBidding() ? adPlatConfig.platId + "------Tradplus C2S Inter ": adPlatConfig.platId + "------Tradplus Inter ");
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public boolean isLoaded() {
        // true only when an ad object exists and reports itself ready; it is false before the init
        // callback runs and after clearing.
        return tpInterstitial != null && tpInterstitial.isReady();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (tpInterstitial != null) {
            // Destroys the ad and drops the reference, so isLoaded and startShowAd see no ad
            // afterwards.
            tpInterstitial.onDestroy();
            tpInterstitial = null;
        }


    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] adIds = adPlatConfig.adIdVals.split(",");
        // adIdVals is read as "appKey,placementId"; fewer than two values rejects the request.
        if (adIds.length < 2) {
            return false;
        }

        String appkey = adIds[0];
        String pid = adIds[1];
        log("appkey : " + appkey);
        log("pid : " + pid);

        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(pid) || ctx == null || ((Activity)ctx).isFinishing()) {
            return false;
        }
        // Loading waits for the init callback, so startRequestAd can return true before any ad
        // object exists.
        TradplusSdkManager.getInstance().initSDK(ctx, appkey, new BaseInitManager.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object o) {
                log( "start load");
                TradplusSdkManager.getInstance().closeAutoLoad(pid);
                // Each successful init callback creates a new ad object, replacing any earlier
                // one.
                tpInterstitial = new TPInterstitial((Activity) ctx, pid);
                tpInterstitial.setAdListener(new InterstitialAdListener() {

                    @Override
                    public void onAdLoaded(TPAdInfo tpAdInfo) {
                        // Results that arrive after a timeout or once the Activity is finishing
                        // are dropped, so the base gets no late success or failure.
                        if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                            if (tpAdInfo == null) {
                                notifyRequestAdFail("");
                            } else {
                                log(" onAdLoaded adSourceName " + tpAdInfo.adSourceName +
                                        " adSourceId " + tpAdInfo.adSourceId +
                                        " ecpm " + tpAdInfo.ecpm +
                                        " isBiddingNetwork " + tpAdInfo.isBiddingNetwork +
                                        " networkType " + tpAdInfo.networkType);
                                if (isBidding()) {
                                    // A non-positive price fails the request, so a bidding load
                                    // never reports success at 0. Otherwise the price is divided
                                    // by 1000; for example, an ecpm of 1500 reports 1.5.
                                    double price = NumberUtils.parseDouble(tpAdInfo.ecpm, 0.0);
                                    if (price > 0) {
                                        notifyRequestAdSuccess(price / 1000);
                                    } else {
                                        notifyRequestAdFail("");
                                    }
                                } else {
                                    // Outside bidding the ecpm is ignored and plain success is
                                    // reported.
                                    notifyRequestAdSuccess();
                                }
                            }
                        }

                    }

                    @Override
                    public void onAdImpression(TPAdInfo tpAdInfo) {
                        log("onAdImpression");
                        notifyShowAd();
                    }

                    @Override
                    public void onAdClicked(TPAdInfo tpAdInfo) {
                        log("onAdClicked");
                        notifyClickAd();
                    }

                    @Override
                    public void onAdClosed(TPAdInfo tpAdInfo) {
                        log("onAdClosed");
                        notifyCloseAd();
                    }

                    @Override
                    public void onAdFailed(TPAdError tpAdError) {
                        if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                            String errinfo = " onAdLoadFailed " + "请求失败" + " code:" + tpAdError.getErrorCode() + " msg " + tpAdError.getErrorMsg();
                            log(errinfo);
                            notifyRequestAdFail(errinfo);
                        }
                    }

                    @Override
                    public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                        log("onAdVideoError");
                        // A video error during playback is reported as a show error, not as a
                        // request failure.
                        notifyShowAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
                    }

                    @Override
                    public void onAdVideoStart(TPAdInfo tpAdInfo) {

                    }

                    @Override
                    public void onAdVideoEnd(TPAdInfo tpAdInfo) {

                    }
                });

                tpInterstitial.loadAd();
            }

            @Override
            public void onInitFail(Object o) {
                // Init failure is reported as a request failure, under the same timeout and
                // Activity checks as load results.
                if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                    String errinfo = " onInitFail " + o;
                    log(errinfo);
                    notifyRequestAdFail(errinfo);
                }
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
                // isReady is checked again on the UI thread, since onFinishClearCache may have
                // cleared the ad after the caller checked isLoaded.
                if (tpInterstitial != null && tpInterstitial.isReady()) {
                    log(" showInterstitial ");
                    tpInterstitial.showAd((Activity) ctx, "");
                }
            }
        });


    }


}
