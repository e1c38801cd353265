/*
 * Loads Pangle interstitial ads and presents them to the ad framework as rewarded-style video,
 * either as a waterfall request or as a bidding (C2S) bidder. startRequestAd parses the ids and
 * initializes the SDK through PangleInitManager. On success it loads an ad whose result comes to
 * loadListener, and startShowAd then attaches interactionListener and shows the ad on the UI
 * thread. Completion and reward are reported on dismissal instead of from a reward event, and only
 * if onAdShowed ran for that show. Load results are dropped while isTimeOut is set, and
 * onFinishClearCache detaches the listener and releases the ad.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.bytedance.sdk.openadsdk.api.PangleAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;

import com.ads.adapters.AbstractS2sAdapter;
import com.common.common.utils.NumberUtils;
import com.jh.utils.LogUtil;

import config.AdPlatConfig;
import config.PlatConfig;

import java.util.Map;

import listener.AdListener;

@Keep
public class TTAdVideoInterstitialAdapter extends AbstractS2sAdapter {

    public final static int ADPLAT_C2S_ID = 246;
    public final static int ADPLAT_ID = 245;

    /**
     * Static, so one tag is shared by every instance; log rewrites it from platId before each use.
     */
    private static String TAG = "------TTAd Inters To Video ";

    private boolean isloaded = false;

    private PAGInterstitialAd pagInterstitialAd;


    // set once the ad is shown; the video counts as completed when it is dismissed
    private volatile boolean canReportVideoComplete = false;


    public TTAdVideoInterstitialAdapter(Context ctx, AdPlatConfig adzConfig, PlatConfig platConfig, AdListener listener) {
        super(ctx, adzConfig, platConfig, listener);


    }

    private void log(String msg) {
        if (isBidding()){
            TAG = adPlatConfig.platId + "------TTAd C2S Inters To Video ";
        }else {
            TAG = adPlatConfig.platId + "------TTAd Inters To Video ";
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
        isloaded = false;
        // Detaches interactionListener and drops the reference, so a later receiveBidResult finds
        // no ad and skips the win or loss report.
        if(pagInterstitialAd != null) {
            pagInterstitialAd.setAdInteractionListener(null);
            pagInterstitialAd = null;
        }
    }

    @Override
    public void receiveBidResult(boolean isWinBid, double winnerPrice, String reason, Map<String, Object> extraMap) {
        super.receiveBidResult(isWinBid, winnerPrice, reason, extraMap);

        // Only for bidding requests that produced an ad; both win and loss pass winnerPrice
        // unchanged.
        if (isBidding()){
            if(null != pagInterstitialAd){
                if(isWinBid){
                    pagInterstitialAd.win(winnerPrice);
                }else {
                    pagInterstitialAd.loss(winnerPrice ,"The bid lost the auction because the bid price was not high enough.", "");
                }
            }
        }
    }


    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // After logging, control passes to the inherited finish(); loadListener ignores any result
        // while isTimeOut is set.
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");

        isloaded = false;
        // adIdVals holds "appId,placementId"
        String[] adIds = adPlatConfig.adIdVals.split(",");
        log("ids.length : "+adIds.length);
        // "app1,pl1" gives appId "app1" and pid "pl1"; "app1" or "app1," split into one piece,
        // because split drops trailing empty pieces, so the request is refused.
        if (adIds.length < 2){
            return false;
        }

        String appId = adIds[0];
        String pid = adIds[1];
        log("appid : "+appId);
        log("pid : "+pid);
        // ",pl1" yields an empty appId and is refused here.
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)){
            return false;
        }

        // Returning true only means init was started. The load result arrives later through
        // loadListener, and a failed init is reported as a request failure.
        PangleInitManager.getInstance().initSDK(ctx, appId, new BaseInitManager.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object o) {
                log("initSucceed");
                // loadAd runs only from the init success callback; when init fails, the failure
                // goes to notifyRequestAdFail and no load is attempted.
                PAGInterstitialAd.loadAd(pid, new PAGInterstitialRequest(), loadListener);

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
        log(" ==startShowAd==");
        if(ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a non-null ad is required here; isloaded is not checked.
                    if (pagInterstitialAd != null){

                        // Cleared before every show, so a completion flag from an earlier show
                        // cannot carry over into this one.
                        canReportVideoComplete = false;
                        pagInterstitialAd.setAdInteractionListener(interactionListener);
                        pagInterstitialAd.show((Activity) ctx);

                    }
                }
            });
        }
    }

    private PAGInterstitialAdLoadListener loadListener = new PAGInterstitialAdLoadListener() {
        @Override
        public void onError(int code, String message) {
            // A load that finishes after a timeout reports neither failure nor success.
            if (isTimeOut){
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            String msg = "paramInt : " + code + " paramString : " + message;
            log(" 请求失败 msg : " + msg);


            notifyRequestAdFail(msg);
        }

        @Override
        public void onAdLoaded(PAGInterstitialAd interstitialAd) {
            if (isTimeOut){
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            // A null ad from the SDK is reported as a failed request.
            if (interstitialAd == null){
                log(" ad is null request failed");
                notifyRequestAdFail(" request failed");
                return;
            }



            log(" ==onAdLoaded==  ");

             pagInterstitialAd = interstitialAd;
            if (isBidding()) {
                PangleAd pieceAd = (PangleAd) pagInterstitialAd;
                Map<String, Object> infoMap = pieceAd.getMediaExtraInfo();
                // eCPM is the "price" extra divided by 1000, e.g. a price of 2000 gives 2.0.
                double ecpm = NumberUtils.toDouble(infoMap.get("price")) / 1000.0;
                notifyRequestAdSuccess(ecpm);

            }else {
                notifyRequestAdSuccess();
            }

             // Set only after success is notified, so isLoaded still returns false while success
             // listeners run.
             isloaded = true;
        }
    };


    private PAGInterstitialAdInteractionListener interactionListener = new PAGInterstitialAdInteractionListener() {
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
            // Shown then dismissed gives completed, rewarded and closed. Dismissed without
            // onAdShowed having set the flag gives only closed.
            if (canReportVideoComplete) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }

        @Override
        public void onAdShowed() {
            log(" onAdShowed 展示广告");
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                // Set only when the Activity is alive at show time; if it was finishing, the later
                // dismissal grants no reward.
                canReportVideoComplete = true;
                notifyVideoStarted();
            }

        }
    };
}
