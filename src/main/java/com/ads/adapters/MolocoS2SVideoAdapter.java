/*
 * Bids for a rewarded interstitial from the Moloco SDK through a server-to-server auction, then
 * loads, shows and reports it. preLoadBid fetches a bid token, blocking briefly, and returns a
 * BidRequest. onBidResult stores the returned payload and price, startRequestAd creates the ad and
 * loads it with that payload, and startShowAd displays it. Auction outcomes from receiveBidResult
 * are split: a loss is reported at once, while a win is held in the pending fields and sent by
 * notifyBidWinBeforeShow just before the ad is shown.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bidding.BidRequest;
import bidding.BidResult;
import threading.ThreadPoolUtils;
import config.AdPlatConfig;
import config.PlatConfig;
import http.HttpUtils;
import listener.AdListener;
import com.common.common.utils.NumberUtils;
import com.jh.utils.LogUtil;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;
import com.moloco.sdk.publisher.RewardedInterstitialAd;
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * 介绍:Moloco
*/
public class MolocoS2SVideoAdapter extends AbstractS2sAdapter {

    public static final int ADPLAT_S2S_ID = 415;
    /**
     * Set in preLoadBid and passed to createRewardedInterstitial in startRequestAd.
     */
    private MediationInfo mediationInfo;
    private RewardedInterstitialAd videoAd;
    private String token;
    /**
     * Bid payload from the last onBidResult; startRequestAd refuses to start while it is empty.
     */
    private String mPayload;
    private BidResult resultBidder;
    /**
     * Win notice held between receiveBidResult and the show: hasPendingWinNotice marks it as
     * present and winNoticeSent marks it as already sent, and onBidResult resets all four fields.
     */
    private String pendingWinNurl;
    private double pendingWinWinnerPrice;
    private boolean hasPendingWinNotice;
    private boolean winNoticeSent;

    public MolocoS2SVideoAdapter(Context context, AdPlatConfig adPlatConfig, PlatConfig platConfig,
                                 AdListener adListener) {
        super(context, adPlatConfig, platConfig, adListener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId+"------Moloco S2S Video " + msg);
    }

    AdLoad.Listener loadListener = new AdLoad.Listener() {
        @Override
        public void onAdLoadFailed(@NonNull MolocoAdError molocoAdError) {
            log( "onLoadFailed: " + molocoAdError.getErrorType().getErrorCode() + " " + molocoAdError.getDescription());
            // The SDK error code and description are passed on unchanged.
            notifyRequestAdFail(molocoAdError.getErrorType().getErrorCode(), molocoAdError.getDescription());
        }

        @Override
        public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
            log("onLoadSuccessed");
            notifyRequestAdSuccess();
        }
    };

    RewardedInterstitialAdShowListener showListener = new RewardedInterstitialAdShowListener() {
        @Override
        public void onAdShowSuccess(@NonNull MolocoAd molocoAd) {
            log("onAdShowSuccess");
            notifyVideoStarted();
            // Once showing succeeds, the burl of the stored bid is requested on the thread pool,
            // passing 1000 to HttpUtils.requestUrl, with the url read again inside the task.
            if (resultBidder != null && !TextUtils.isEmpty(resultBidder.getBurl())) {
                ThreadPoolUtils.runOnThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        String pUrl = resultBidder.getBurl();
                        if (!TextUtils.isEmpty(pUrl)) {
                            HttpUtils.requestUrl(pUrl, 1000);
                        }
                    }
                });
            }
        }

        @Override
        public void onAdShowFailed(@NonNull MolocoAdError molocoAdError) {
            log("onAdShowFailed");
            notifyShowAdError(molocoAdError.getErrorType().getErrorCode(), molocoAdError.getDescription());
        }

        @Override
        public void onRewardedVideoStarted(@NonNull MolocoAd molocoAd) {
            log("onRewardedVideoStarted");
        }

        @Override
        public void onRewardedVideoCompleted(@NonNull MolocoAd molocoAd) {
            log("onRewardedVideoCompleted");
        }

        @Override
        public void onUserRewarded(@NonNull MolocoAd molocoAd) {
            // Reward and completion are both reported here, in that order; the SDK's
            // video-completed callback only logs.
            log("onUserRewarded");
            notifyVideoRewarded("");
            notifyVideoCompleted();
        }

        @Override
        public void onAdClicked(@NonNull MolocoAd molocoAd) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdHidden(@NonNull MolocoAd molocoAd) {
            log("onAdHidden");
            notifyCloseVideoAd();
        }
    };

    @Override
    public boolean isLoaded() {
        if(videoAd != null){
            log("isLoaded " +videoAd.isLoaded());
        }

        // True only when an ad object exists and the SDK reports it as loaded.
        return videoAd != null && videoAd.isLoaded();
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        String[] adIds = adPlatConfig.adIdVals.split(",");
        // adIdVals must hold at least an appId and a placementId separated by a comma; otherwise
        // no bid is made.
        if (adIds.length < 2) {
            log("参数配置错误 ");
            return null;
        }

        String appId = adIds[0];
        String placementId = adIds[1];
        boolean canRequest = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(placementId);
        if(!canRequest)
            return null;
        mediationInfo = new MediationInfo("Adv");

        // While the SDK is uninitialized, this call only starts initialization with the mediation
        // info and appId and then returns null, so the first bid round after startup makes no bid.
        if (!MolocoSdkManager.getInstance().isInit()) {
            MolocoSdkManager.getInstance().setMediationInfo(mediationInfo);
            MolocoSdkManager.getInstance().initSDK(ctx, appId, null);
            return null;
        }else{
            token = null;
            // The latch lets this thread wait for the asynchronous token callback, which counts it
            // down whether or not an error was reported.
            CountDownLatch latch = new CountDownLatch(1);

            log("Moloco getBidToken");
            Moloco.getBidToken(mediationInfo,ctx, new MolocoBidTokenListener() {
                @Override
                public void onBidTokenResult(@NonNull String s, @Nullable MolocoAdError.ErrorType errorType) {
                    if (errorType != null) {
                        log("onBidTokenResult errorCode " + errorType.getErrorCode() + " msg " + errorType.getDescription());
                    } else {
                        token = s;
                    }
                    if (latch != null) {
                        latch.countDown();
                    }
                }
            });

            try {
                log( "latch await");
                // Waits up to moloco_token_wait_time milliseconds taken from the ad zone's custom
                // params, with 150 as the fallback given to NumberUtils.toInt; a timeout falls
                // through to the token check.
                int waitTime = NumberUtils.toInt(adzConfig.customParams.get("moloco_token_wait_time"),150);
                latch.await(waitTime, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                log( "latch await exception " + e.toString());
                // Restores the interrupt flag before giving up, so callers can still see the
                // interruption.
                Thread.currentThread().interrupt();
                return null;
            }

            // An empty token, whether from an error or from a callback that did not arrive within
            // the wait, yields no bid.
            if(TextUtils.isEmpty(token)) {
                return null;
            }else{
                log( "Moloco getBidToken success ");

                // The request carries the token and the ad zone code and type, with a fixed plat
                // id of 168 and the configured plat id as the adz tag.
                BidRequest request = new BidRequest().setAppId(appId).setPlacementId(placementId)
                        .setIdVal(adPlatConfig.adIdVals).setPlatId(NumberUtils.intToString(168)).
                        setAdzTag(NumberUtils.intToString(adPlatConfig.platId))
                        .setInstl(0).setToken(token).setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);
                // Floor price fields are added unless the s2s_return_floor_price custom param is
                // exactly "0", so an absent value counts as enabled.
                boolean return_floor_price = !TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"), "0");
                if(return_floor_price){
                    request.setS2s_return_floor_price(return_floor_price);
                    request.setBidFloor(getConfigAdPrice());
                    request.setBidFloorCur("USD");
                }

                return request;
            }
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2) {
            log("参数配置错误 ");
            return false;
        }

        String appId = adIds[0];
        String placementId = adIds[1];
        boolean canRequest = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(placementId);

        if(!canRequest)
            return false;

        if(ctx == null || ((Activity) ctx).isFinishing())
            return false;

        // Without a payload from a bid result there is nothing to load, so the request fails.
        if(TextUtils.isEmpty(mPayload))
            return false;

        Moloco.createRewardedInterstitial(mediationInfo, placementId, null,
                new Function2<RewardedInterstitialAd, MolocoAdError.AdCreateError, Unit>() {
                    @Override
                    public Unit invoke(RewardedInterstitialAd rewardedInterstitialAd, MolocoAdError.AdCreateError adCreateError) {
                        // A null ad means creation failed, and the create error is forwarded as a
                        // request failure; otherwise the ad is kept and loaded with the payload,
                        // reporting through loadListener.
                        if (rewardedInterstitialAd == null) {
                            log( "createRewardedInterstitial null");
                            notifyRequestAdFail(adCreateError.getErrorCode(), adCreateError.getDescription());
                        } else {
                            videoAd = rewardedInterstitialAd;
                            videoAd.load(mPayload, loadListener);
                        }
                        return Unit.INSTANCE;
                    }
                });
        // True means creation was started; the load result arrives later through loadListener.
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if(ctx == null || ((Activity) ctx).isFinishing())
            return;

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The pending win notice is sent only here, just before show, and only for an ad
                // that is loaded.
                if(isLoaded() && videoAd !=null){
                    notifyBidWinBeforeShow();
                    videoAd.show(showListener);
                }
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (videoAd != null) {
            // After destroy, isLoaded returns false until a new request creates another ad.
            videoAd.destroy();
            videoAd = null;
        }
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        // Each new bid result clears any win notice left from an earlier round, so a new win can
        // be recorded and sent.
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0;
        hasPendingWinNotice = false;
        winNoticeSent = false;
        resultBidder = bidResult;
        mPayload = bidResult.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void receiveBidResult(boolean isWinner, double price, String reason, Map<String, Object> options){
        log(" receiveBidResult " + isWinner + " price " + price);
        super.receiveBidResult(isWinner, price, reason, options);
        if (resultBidder == null) {
            return;
        }

        String nurl = resultBidder.getNurl();
        String lurl = resultBidder.getLurl();
        // The minimum-to-win macro in nurl is replaced by the given price times 1000, formatted by
        // NumberUtils.valueToString; for example, 0.25 becomes 250.
        if (!TextUtils.isEmpty(nurl) && nurl.contains("${AUCTION_MINIMUM_BID_TO_WIN}")) {
            double winPrice = price * 1000;
            String bidPrice = NumberUtils.valueToString(winPrice, "");
            nurl = nurl.replace("${AUCTION_MINIMUM_BID_TO_WIN}", bidPrice);
        }

        // A loss clears any pending win and is reported at once with both urls. A win is only
        // stored, and only the first win of a bid round is kept, because later wins see a pending
        // or already sent notice.
        if (!isWinner) {
            pendingWinNurl = null;
            pendingWinWinnerPrice = 0;
            hasPendingWinNotice = false;
            notifyDisplayWinner(false, nurl, lurl, price, reason);
        } else if (!winNoticeSent && !hasPendingWinNotice) {
            pendingWinNurl = nurl;
            pendingWinWinnerPrice = price;
            hasPendingWinNotice = true;
        }
    }

    /**
     * Sends the stored win once: it clears the pending fields and sets winNoticeSent before
     * notifying, passing the nurl and the winning price with no loss url or reason.
     */
    private void notifyBidWinBeforeShow() {
        if (winNoticeSent || !hasPendingWinNotice) {
            return;
        }
        String nurl = pendingWinNurl;
        double price = pendingWinWinnerPrice;
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0;
        hasPendingWinNotice = false;
        winNoticeSent = true;
        notifyDisplayWinner(true, nurl, null, price, null);
    }
}
