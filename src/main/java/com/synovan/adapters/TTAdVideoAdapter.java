/*
 * Requests and shows Pangle rewarded video ads for the ad framework, either as a plain waterfall
 * request or as a bidding (C2S) bidder. startRequestAd splits the configured ids and initializes
 * the SDK through the shared PangleInitManager. Only then does it load an ad, whose outcome
 * arrives in loadListener. startShowAd later attaches interactionListener and shows the ad.
 * mTTRewardVideoAd and isloaded carry the loaded ad between these steps, and SDK events are passed
 * on through the inherited notify methods. ctx must be an Activity, because every show and
 * lifecycle check casts it.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.bytedance.sdk.openadsdk.api.PangleAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;

import com.ads.adapters.AbstractS2sAdapter;
import com.common.common.utils.NumberUtils;
import com.jh.utils.LogUtil;

import config.AdPlatConfig;
import config.PlatConfig;

import java.util.Map;

import listener.AdListener;

@Keep
public class TTAdVideoAdapter extends AbstractS2sAdapter {

    public final static int ADPLAT_C2S_ID = 818;
    public final static int ADPLAT_ID = 635;
    public final static int ADPLAT_ID2 = 668;
    public final static int ADPLAT_ID3 = 669;

    private PAGRewardedAd mTTRewardVideoAd;

    /**
     * log rebuilds TAG from adPlatConfig.platId on every call, so this initial value only stands
     * until the first log.
     */
    private String TAG = ADPLAT_ID + "------TTAd Video ";

    /**
     * True only between a successful onAdLoaded and the next request or cache clear; startShowAd
     * will not show an ad while it is false.
     */
    private boolean isloaded = false;


    public TTAdVideoAdapter(Context ctx, AdPlatConfig adzConfig, PlatConfig platConfig, AdListener listener) {
        super(ctx, adzConfig, platConfig, listener);
    }

    private void log(String msg) {

        // Bidding state picks the tag, so C2S and waterfall logs for the same platform id stay
        // distinguishable.
        if (isBidding()){
            TAG = adPlatConfig.platId + "------TTAd C2S Video ";
        }else {
            TAG = adPlatConfig.platId + "------TTAd Video ";
        }

        LogUtil.LogDByDebug(TAG + msg);
    }

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    @Override
    public void onPause() {

    }


    @Override
    public void onResume() {

    }

    @Override
    public void onFinishClearCache() {
        // Only the flag is reset; the ad object is kept, but startShowAd will not show it while
        // the flag is false.
        isloaded = false;


    }

    @Override
    public void receiveBidResult(boolean isWinBid, double winnerPrice, String reason, Map<String, Object> extraMap) {
        super.receiveBidResult(isWinBid, winnerPrice, reason, extraMap);

        // Win or loss is reported to the SDK only for bidding requests that produced an ad. win
        // passes zero. loss scales winnerPrice by 1000, back to the unit of the "price" extra that
        // onAdLoaded divides by 1000, e.g. 2.5 becomes 2500.
        if (isBidding()){
            if(mTTRewardVideoAd != null){
                if(isWinBid){
                    mTTRewardVideoAd.win(0);
                }else {
                    mTTRewardVideoAd.loss(winnerPrice * 1000, "The bid lost the auction because the bid price was not high enough.", "");
                }
            }
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");

    }


    @Override
    public boolean startRequestAd() {
        log("广告开始 adPlatConfig.platId : "+adPlatConfig.platId);
        // Cleared first so that a previous ad is not reported as loaded while this request runs.
        isloaded = false;

        // adIdVals holds "appId,placementId"
        String[] adIds = adPlatConfig.adIdVals.split(",");
        // String.split drops trailing empty pieces, so "app1," yields one piece and the request is
        // refused; "app1,pl1" gives appId "app1" and pid "pl1".
        if (adIds.length < 2){
            return false;
        }

        String appId = adIds[0];
        String pid = adIds[1];
        log("appid : "+appId);
        log("pid : "+pid);

        // ",pl1" passes the length check but leaves appId empty, which this check rejects.
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)){
            return false;
        }



        // Returning true only means init was started. The load result arrives later through
        // loadListener, and a failed init is reported as a request failure.
        PangleInitManager.getInstance().initSDK(ctx, appId, new BaseInitManager.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object o) {
                // Loading starts only after init succeeds, with a request that carries no extra
                // parameters.
                PAGRewardedAd.loadAd(pid, new PAGRewardedRequest(),loadListener);

            }

            @Override
            public void onInitFail(Object o) {
                log(" init failed : " + o);
                notifyRequestAdFail(" init failed");
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        // The show runs on the UI thread. Inside, both a non-null ad and isloaded are required;
        // otherwise the call does nothing and reports nothing.
        if(ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mTTRewardVideoAd != null && isloaded) {
                        mTTRewardVideoAd.setAdInteractionListener(interactionListener);
                        mTTRewardVideoAd.show((Activity) ctx);
                    }
                }
            });
        }

    }

    PAGRewardedAdLoadListener loadListener = new PAGRewardedAdLoadListener() {
        @Override
        public void onError(int code, String message) {
            // Results that arrive after the Activity is gone or finishing are dropped without any
            // notify call.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            String msg = "paramInt : " + code + " paramString : " + message;
            log(" 请求失败 msg : " + msg);


            notifyRequestAdFail(msg);

        }

        @Override
        public void onAdLoaded(PAGRewardedAd rewardedAd) {
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" ==onAdLoaded==  ");

            mTTRewardVideoAd = rewardedAd;
            // A null ad from the SDK is reported as a failed request.
            if (mTTRewardVideoAd == null){
                log(" mTTRewardVideoAd is null request failed");
                notifyRequestAdFail(" request failed");
                return;
            }

            // Set before success is notified, so isLoaded already returns true when listeners
            // react.
            isloaded = true;

            if (isBidding()) {
                PangleAd pieceAd = (PangleAd) mTTRewardVideoAd;
                Map<String, Object> infoMap = pieceAd.getMediaExtraInfo();
                // The "price" extra is divided by 1000 to get the reported eCPM, e.g. a price of
                // 1500 gives 1.5.
                double ecpm = NumberUtils.toDouble(infoMap.get("price")) / 1000.0;
                notifyRequestAdSuccess(ecpm);
            }else {
                notifyRequestAdSuccess();
            }

        }
    };


    PAGRewardedAdInteractionListener interactionListener = new PAGRewardedAdInteractionListener() {
        @Override
        public void onAdClicked() {
            log(" onAdClicked 点击广告");
            if (ctx != null && !((Activity) ctx).isFinishing()) {

                notifyClickAd();
            }
        }

        @Override
        public void onAdDismissed() {
            log(" onAdDismissed 关闭广告");

            // Close is reported even when the Activity is finishing, unlike click and start.
            notifyCloseVideoAd();

        }

        @Override
        public void onAdShowed() {
            log(" onAdShowed 展示广告");
            if (ctx != null && !((Activity) ctx).isFinishing()) {

                notifyVideoStarted();
            }

        }

        @Override
        public void onUserEarnedReward(PAGRewardItem item) {
            log(" onUserEarnedReward 视频奖励");
            // Completion and reward are reported together when the SDK grants the reward, with an
            // empty reward string.
            notifyVideoCompleted();
            notifyVideoRewarded("");

        }

        @Override
        public void onUserEarnedRewardFail(int code, String message) {
            log(" onUserEarnedRewardFail 视频播放错误");

            notifyShowAdError(code,message);

        }
    };
}
