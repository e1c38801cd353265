/*
 * Wraps the Maticoo rewarded video SDK for server-to-server bidding and turns its callbacks into
 * the shared adapter notifications. A request runs in order. preLoadBid reads the app key and
 * placement and builds a bid request with a fresh bidding token. onBidResult keeps the winning bid
 * and its id and reports the price, and receiveBidResult passes on the win or loss URLs.
 * startRequestAd then loads the ad for that bid id, and startShowAd plays it once it is ready. The
 * placement and the bid id are the state that links these calls.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ads.adapters.AbstractS2sAdapter;
import com.maticoo.sdk.ad.utils.error.Error;
import com.maticoo.sdk.ad.video.RewardedVideoAd;
import com.maticoo.sdk.ad.video.RewardedVideoListener;
import com.maticoo.sdk.core.MaticooAds;

import java.util.Map;

import config.PlatConfig;
import config.AdPlatConfig;
import listener.AdListener;
import com.jh.utils.LogUtil;
import bidding.BidRequest;
import bidding.BidResult;

public class MaticooS2SVideoAdapter extends AbstractS2sAdapter {

    // 广告平台id
    public static final int ADPLAT_S2S_ID = 256;
    private static final String TAG = "------Maticoo S2S Video ";
    private String placementId;
    /**
     * Bid id of the winning response, set in onBidResult; startRequestAd refuses to load while it
     * is empty, so no load can start before a bid result has arrived.
     */
    private String requestId;
    /**
     * One listener serves every load of this adapter; loadVideo registers it for the current
     * placement right before each load.
     */
    private RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdLoadSuccess(String s) {
            log("onRewardedVideoAdLoadSuccess ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onRewardedVideoAdLoadFailed(String s, Error error) {
            String error_msg = "";
            if (error != null) {
                error_msg = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
            }
            log("onRewardedVideoAdLoadFailed " + error_msg);
            // 请求失败
            notifyRequestAdFail(error_msg);
        }

        @Override
        public void onRewardedVideoAdStarted(String s) {
            log("onRewardedVideoAdStarted ");
            notifyVideoStarted();

        }

        @Override
        public void onRewardedVideoAdShowed(String s) {
        }

        @Override
        public void onRewardedVideoAdShowFailed(String s, Error error) {
            log("onRewardedVideoAdShowFailed ");
            notifyShowAdError(error.getCode(), error.getMessage());
        }

        @Override
        public void onRewardedVideoAdClicked(String s) {
            log("onRewardedVideoAdClicked ");
            notifyClickAd();

        }

        @Override
        public void onRewardedVideoAdRewarded(String s) {
            log("onRewardedVideoAdRewarded ");
            // A reward is treated as the end of playback, so the reward and the completion are
            // reported together here, while the SDK's own completed callback below does nothing.
            notifyVideoRewarded("");
            notifyVideoCompleted();
        }

        @Override
        public void onRewardedVideoAdCompleted(String s) {
        }

        @Override
        public void onRewardedVideoAdClosed(String s) {
            log("onRewardedVideoAdClosed ");
            notifyCloseVideoAd();

        }

    };
    /**
     * Last bid result; receiveBidResult reads its win and loss URLs from it and does nothing until
     * one has arrived.
     */
    private BidResult resultBidder;

    public MaticooS2SVideoAdapter(Context context, AdPlatConfig adzConfig, PlatConfig platConfig, AdListener listener) {
        super(context, adzConfig, platConfig, listener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public boolean isLoaded() {
        // Asks the SDK about the placement chosen in preLoadBid, so the answer depends on that
        // call having run.
        return RewardedVideoAd.isReady(placementId);
    }

    @Override
    public void onBidResult(BidResult result) {
        log(" onBidResult");
        this.resultBidder = result;
        //获取竞胜方的请求id
        requestId = result.getBidId();
        //获取成交价
        notifyBidPrice(result.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        RewardedVideoAd.destroy(placementId);
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        String appKey = "";
        // adIdVals holds "appKey,placementId"; for "k1,p9" the key is k1 and the placement p9, and
        // any further fields are ignored.
        String[] adids = adPlatConfig.adIdVals.split(",");
        if (adids.length >= 2) {
            appKey = adids[0];
            MaticooInitManager maticooInitManager = MaticooInitManager.getInstance();
            boolean isInit = maticooInitManager.isInit();
            // When the SDK is not ready, this call only starts init and returns null, so this
            // round makes no bid; a later call after init builds the request.
            if (!isInit) {
                maticooInitManager.initSDK(ctx, appKey, null);
                return null;
            }
            placementId = adids[1];
            // The token is derived with this timestamp, and the request carries the same value.
            long timestamp = System.currentTimeMillis();
            String token = MaticooAds.getBiddingToken(placementId, timestamp);
            return new BidRequest()
                    .setAppId(appKey)
                    .setPlacementId(placementId)
                    .setPlatId("163")
                    .setAdzTag("" + adPlatConfig.platId)
                    .setToken(token)
                    .setTimestamp(timestamp)
                    .setzKey(adzConfig.adzCode)
                    .setAdzType(adzConfig.adzType);
        } else {
            // With fewer than two fields no bid request is built.
            return null;
        }
    }

    // 竞价结果回调
    @Override
    public void receiveBidResult(boolean isWinner, double price, String failedReason, Map<String, Object> extInfo) {
        super.receiveBidResult(isWinner, price, failedReason, extInfo);
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWinner, resultBidder.getNurl(), resultBidder.getLurl(), price, failedReason);
    }

    @Override
    public boolean startRequestAd() {
        // ctx must be an Activity, as it is cast; a finishing Activity or a missing bid id makes
        // the request fail at once.
        if (ctx == null || ((Activity) ctx).isFinishing() || TextUtils.isEmpty(requestId)) {
            return false;
        }
        log("startRequestAd ");
        // Only starts the load; success or failure arrives later through the listener.
        loadVideo();
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Readiness is checked on the UI thread at show time, so a show call made
                    // before the load finishes does nothing.
                    if (isLoaded()) {
                        RewardedVideoAd.showAd(placementId);
                    }

                }
            });
        }

    }

    private void loadVideo() {
        log("loadVideo ");
        //设置监听
        RewardedVideoAd.setAdListener(placementId, mRewardedVideoListener);
        // Passing the bid id along with the placement loads the ad for that specific bid.
        RewardedVideoAd.loadAd(placementId, requestId);
    }
}
