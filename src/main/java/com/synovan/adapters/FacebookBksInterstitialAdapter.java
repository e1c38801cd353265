/*
 * Runs a Facebook interstitial through a bidding round before loading it. preLoadBid takes the
 * first comma-separated config value as the placement id and derives an app id from it. It fetches
 * a bidder token from FacebookSdkManager and returns a BidRequest, or null when any of these
 * inputs is missing. onBidResult keeps the winning payload and reports its price, and
 * startRequestAd loads the ad with that payload and the placement id that preLoadBid stored. Load,
 * click and close events come back through interstitialAdListener and are passed on through the
 * base class notify methods.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.Map;

/**
 * Facebook bks 插屏
 */
public class FacebookBksInterstitialAdapter extends BaseInterstitialAdapter {
    public static final int ADPLAT_BKS_ID = 737;//平台id

    private InterstitialAd mFacebookInterstitialAd;
    /**
     * Set only by preLoadBid; startRequestAd passes it to the InterstitialAd constructor, so a
     * request made before preLoadBid succeeds has no placement id.
     */
    private String mPlacementId;

    /**
     * Starts empty, so a load made before any onBidResult passes an empty bid string to withBid.
     */
    private String bidPayLoad = "";
    private bidding.BidResult resultBidder;

    public FacebookBksInterstitialAdapter(Context context, config.InterstitialAdConfig adzConfig, config.PlatConfig platConfig, listener.InterstitialAdCallback listener) {
        super(context, adzConfig, platConfig, listener);
    }

    //检查广告是否准备好了，true表示广告准备好了
    @Override
    public boolean isLoaded() {
        // Reports ready only when an ad object exists, has finished loading and has not been
        // marked invalidated by the SDK.
        return mFacebookInterstitialAd != null && mFacebookInterstitialAd.isAdLoaded() && !mFacebookInterstitialAd.isAdInvalidated();
    }

    @Override
    public void onBidResult(bidding.BidResult bidResult) {
        log(" onBidResult");
        resultBidder = bidResult;
        // The payload is kept for startRequestAd, which hands it to withBid so the SDK loads the
        // ad that won the bid.
        bidPayLoad = resultBidder.getPayLoad();
        // 竞价结果回传给sdk
        notifyBidPrice(resultBidder.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (mFacebookInterstitialAd != null) {
            mFacebookInterstitialAd.destroy();
            // Nulling the reference after destroy makes isLoaded return false and makes the show
            // runnable skip the show.
            mFacebookInterstitialAd = null;
        }
    }

    @Override
    public bidding.BidRequest preLoadBid() {
        log(" preLoadBid");

        if (ctx == null)
            return null;

        // With adIdVals "123_456,x" the placement id is "123_456"; a config with fewer than two
        // comma fields yields no bid request.
        String[] adids = adPlatConfig.adIdVals.split(",");
        if (adids.length < 2) {
            return null;
        }

        // Starts SDK initialization and skips this round; a later preLoadBid call can go on once
        // isInit is true.
        if (!FacebookSdkManager.getInstance().isInit()) {
            log(" sdk no Init");
            FacebookSdkManager.getInstance().initSDK(ctx, "", null);
            return null;
        }

        mPlacementId = adids[0];

        // The app id is the text before the first underscore, so "123_456" gives "123"; an id
        // without an underscore is used whole.
        String[] str = mPlacementId.split("_");
        String appId = str[0];

        String faceBookToken = FacebookSdkManager.getInstance().getFaceBookToken(ctx);
        // Without a bidder token no request is built, so no bid is made this round.
        if (TextUtils.isEmpty(faceBookToken)) {
            return null;
        }

        // For a platId of 737 the bid name becomes "facebook_737".
        String s = "facebook_" + adPlatConfig.platId;
        bidding.BidRequest bidRequest = new bidding.BidRequest()
                // 渠道唯一名称
                .setBidName(s)
                .setPlatId(com.common.common.utils.NumberUtils.resolvePlatId(adPlatConfig.platId))
                .setAppId(appId)
                // 填写能申请到广告的广告位id
                .setPlacementId(mPlacementId)
                // 竞价token
                .setToken(faceBookToken)
                // 1：表示插屏
                .setInstl(1)
                // 广告位类型
                .setAdzType(adzConfig.adzType)
                // 展示id
                .setImpressionId("FB Ad Impression");
        return bidRequest;
    }

    @Override
    public void receiveBidResult(boolean isWin, double secondPrice, String reason, Map<String, Object> extras) {
        super.receiveBidResult(isWin, secondPrice, reason, extras);
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // A fresh ad object replaces the previous reference on every request.
        mFacebookInterstitialAd = new InterstitialAd(ctx, mPlacementId);
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig =
                mFacebookInterstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .withBid(bidPayLoad)
                        .build();
        //申请广告请求
        mFacebookInterstitialAd.loadAd(loadAdConfig);
        return true;
    }

    //展示广告
    @Override
    public void startShowAd() {
        log("startShowAd");
        // ctx is cast to Activity here, so showing needs an Activity context.
        if (ctx == null || ((Activity) ctx).isFinishing())
            return;

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //广告已经准备好了，可以展示
                if (mFacebookInterstitialAd != null) {
                    mFacebookInterstitialAd.show();
                    // The show is reported as soon as show() is called, not from
                    // onInterstitialDisplayed, which only logs.
                    notifyShowAd();
                }
            }
        });
    }

    private InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            log("onInterstitialDisplayed");
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            log("onInterstitialDismissed");

            // 广告的被关闭了，调用到这里
            notifyCloseAd();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // The SDK's error message is passed on as the failure reason.
            log("onError:" + adError.getErrorMessage());
            // 广告请求失败，调用到这里
            notifyRequestAdFail(adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            log("onAdLoaded");
            // 广告请求成功，调用到这里
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdClicked(Ad ad) {
            log("onAdClicked");
            // 广告被点击，调用到这里
            notifyClickAd();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            log("onLoggingImpression");
        }
    };

    private void log(String msg){
        // Every log line is prefixed with the platform id, e.g. "737------Facebook BKS
        // Interstitial startShowAd".
        String platTag = adPlatConfig.platId + "------Facebook BKS Interstitial ";
        com.jh.utils.LogUtil.LogDByDebug(platTag + msg);
    }
}
