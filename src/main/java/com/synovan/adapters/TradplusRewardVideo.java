/*
 * TradPlus rewarded video adapter used both as a plain network and in client-side bidding.
 * startRequestAd reads the app key and placement id and initialises the SDK. In the init callback
 * it closes auto loading for the placement, creates a TPReward with a listener and starts the
 * load. The listener drops load results that arrive after a timeout or once the activity is
 * finishing, reports a price from the ad's ecpm only in bidding mode, and maps playback, reward,
 * click and close events to the base adapter's notify calls. startShowAd shows the stored TPReward
 * only when it is ready.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ads.adapters.AbstractS2sAdapter;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

import listener.AdListener;
import config.PlatConfig;
import config.AdPlatConfig;
import com.jh.utils.LogUtil;
import com.common.common.utils.NumberUtils;

/**
 * @Description: Tradplus 激励广告
 */
public class TradplusRewardVideo extends AbstractS2sAdapter {

    // Tradplus_聚合ID
    public final static int ADPLAT_ID = 744;
    //Tradplus_C2S_聚合ID
    public final static int ADPLAT_C2S_ID = 284;

    private static final String TRADPLUS_ADX = "Adx";
    /**
     * Created in the init callback of each request and destroyed by onFinishClearCache; isLoaded
     * and startShowAd both need it to be non-null and ready.
     */
    private TPReward tpReward;

    public TradplusRewardVideo(Context context, AdPlatConfig adzConfig, PlatConfig platConfig,
                               AdListener listener) {
        super(context, adzConfig, platConfig, listener);
    }

    @Override
    public boolean isLoaded() {
        return tpReward != null && tpReward.isReady();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (tpReward != null) {
            tpReward.onDestroy();
            tpReward = null;
        }
    }

    private void log(String msg) {
        // The log prefix tells bidding and non-bidding instances apart.
        if (isBidding()) {
            msg = adPlatConfig.platId + "------Tradplus C2S Video " + msg;
        } else {
            msg = adPlatConfig.platId + "------Tradplus Video " + msg;
        }
        LogUtil.LogDByDebug(msg);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String appKey;
        String pid;
        String[] idsArr = adPlatConfig.adIdVals.split(",");
        // adIdVals needs at least two comma separated entries: index 0 is the app key and index 1
        // the placement id, and both must be non-empty.
        if (idsArr.length < 2) {
            return false;
        }

        appKey = idsArr[0];
        pid = idsArr[1];
        log("appkey : " + appKey);
        log("pid : " + pid);

        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(pid)){
            return false;
        }
        if (ctx == null || ((Activity)ctx).isFinishing()){
            return false;
        }
        TradplusSdkManager.getInstance().initSDK(ctx,appKey, new BaseInitManager.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object result) {
                //加载广告
                log("start load");
                // Auto loading is closed for this placement before the TPReward is created; the
                // loadAd call below then starts the load explicitly.
                TradplusSdkManager.getInstance().closeAutoLoad(pid);
                tpReward = new TPReward((Activity) ctx, pid);
                tpReward.setAdListener(new RewardAdListener() {
                    /**
                     * 广告请求成功调用。
                     */
                    @Override
                    public void onAdLoaded(TPAdInfo tpAdInfo) {
                        // Results that arrive after a timeout are ignored, so a late load cannot
                        // report on a request that has already ended.
                        if (isTimeOut){
                            return;
                        }
                        if (ctx == null || ((Activity)ctx).isFinishing()){
                            return;
                        }
                        // A null ad info counts as a failure, because no price or source can be
                        // read from it.
                        if (tpAdInfo == null) {
                            notifyRequestAdFail("");
                            return;
                        }
                        log(" onAdLoaded adSourceName " + tpAdInfo.adSourceName
                                + " adSourceId " + tpAdInfo.adSourceId + " ecpm " + tpAdInfo.ecpm + " isBiddingNetwork " + tpAdInfo.isBiddingNetwork +
                                " networkType " + tpAdInfo.networkType );

                        if (isBidding()) {
                            // In bidding mode the ecpm string is parsed with 0.0 as the default
                            // and reported divided by 1000, so an ecpm of "1500" reports 1.5. A
                            // zero or negative price, including the default, fails the request.
                            double price = NumberUtils.toDouble(tpAdInfo.ecpm,0.0);
                            if(price>0){
                                notifyRequestAdSuccess(price/1000.0);
                            }else{
                                notifyRequestAdFail("");
                            }
                        } else {
                            // Without bidding, success is reported with no price.
                            notifyRequestAdSuccess();
                        }
                    }

                    /**
                     * 广告请求失败调用。
                     */
                    @Override
                    public void onAdFailed(TPAdError tpAdError) {
                        // Late failures after a timeout are dropped in the same way as late
                        // successes.
                        if (isTimeOut){
                            return;
                        }
                        if (ctx == null || ((Activity)ctx).isFinishing()){
                            return;
                        }
                        String str = " onAdLoadFailed 请求失败 code:" + tpAdError.getErrorCode() + " msg " + tpAdError.getErrorMsg();
                        log(str);
                        notifyRequestAdFail(str);
                    }

                    /**
                     * 广告开始播放调用。
                     */
                    @Override
                    public void onAdVideoStart(TPAdInfo tpAdInfo) {
                        log(" onAdVideoStart");
                    }

                    /**
                     * 广告停止播放调用。
                     */
                    @Override
                    public void onAdVideoEnd(TPAdInfo tpAdInfo) {
                        log(" onAdVideoEnd");
                    }

                    /**
                     * 广告播放失败调用。
                     */
                    @Override
                    public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                        log(" onAdVideoError");
                        // Playback errors pass the SDK's error code and message through unchanged.
                        notifyShowAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
                    }

                    /**
                     * 关闭广告调用
                     */
                    @Override
                    public void onAdClosed(TPAdInfo tpAdInfo) {
                        log(" onAdClosed");
                        notifyCloseVideoAd();
                    }

                    /**
                     * 广告展示时调用
                     */
                    @Override
                    public void onAdImpression(TPAdInfo tpAdInfo) {
                        log(" onAdImpression");
                        notifyVideoStarted();
                    }

                    /**
                     * 广告发生点击行为时调用。
                     */
                    @Override
                    public void onAdClicked(TPAdInfo tpAdInfo) {
                        log(" onAdClicked");
                        notifyClickAd();
                    }

                    /**
                     * 广告发放奖励时调用
                     */
                    @Override
                    public void onAdReward(TPAdInfo tpAdInfo) {
                        log(" onAdRewarded");
                        // A reward is reported as rewarded and then completed, in that order, with
                        // an empty reward string.
                        notifyVideoRewarded("");
                        notifyVideoCompleted();
                    }

                });
                tpReward.loadAd();
            }

            // An init failure is reported as a failed request.
            @Override
            public void onInitFail(Object error) {
                // The timeout check keeps an init failure that arrives after the request timed out
                // from being reported.
                if (isTimeOut){
                    return;
                }
                String str = " onInitFail 初始化失败 " + error;
                log(str);
                notifyRequestAdFail(str);
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log(" showAd ");
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing is skipped when the ad is missing or not ready, so a show call made
                // before the load finishes does nothing.
                if (tpReward != null && tpReward.isReady()){
                    tpReward.showAd((Activity) ctx,"");
                }
            }
        });

    }

}
