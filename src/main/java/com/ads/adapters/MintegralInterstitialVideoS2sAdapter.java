/*
 * Runs one server-to-server bid and its interstitial video ad through the hooks of
 * AbstractS2sAdapter. preLoadBid builds a BidRequest from the comma-separated ad id config, using
 * the SDK buyer uid as the token. onBidResult keeps the returned payload and reports the price,
 * startRequestAd creates the bid handler on the UI thread and loads from that payload, and
 * startShowAd shows the ad. The shared listener turns SDK callbacks into notify calls, and
 * canReportVideoComplete decides whether a close also reports completion and reward.
 * onFinishClearCache detaches the listener and drops the handler.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.NumberUtils;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.newinterstitial.out.MBBidInterstitialVideoHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import bidding.BidRequest;
import bidding.BidResult;
import config.AdPlatConfig;
import config.PlatConfig;
import listener.AdListener;

import java.util.Map;
import com.synovan.adapters.MintegralInitManager;

public class MintegralInterstitialVideoS2sAdapter extends AbstractS2sAdapter {

    public static final int ADPLAT_S2S_ID = 240;

    /**
     * A new handler is created for each request in startRequestAd. It is null before the first
     * request and after onFinishClearCache, so isLoaded and startShowAd check it for null.
     */
    private MBBidInterstitialVideoHandler mbBidInterstitialVideoHandler;

    private String mAppid; // 申请的appid

    private String mUnitid;

    private String mPayload;

    /**
     * receiveBidResult uses this to pass on the win and loss URLs. It stays null until onBidResult
     * runs, and in that case no winner report is sent.
     */
    private BidResult resultBidder;

    /**
     * Volatile because it is written in startShowAd's UI-thread runnable and in the listener
     * callbacks, and it is read in onAdClose.
     */
    private volatile boolean canReportVideoComplete = false;
    private NewInterstitialListener interstitialListener = new NewInterstitialListener() {
        @Override
        public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
            log("onResourceLoadSuccess 请求成功" + mBridgeIds);
            // A load success counts only if the handler exists and reports the bid ready.
            // Otherwise it is turned into a -999 failure, so the caller is never told that an
            // unplayable ad loaded.
            if (null == mbBidInterstitialVideoHandler
                    || !mbBidInterstitialVideoHandler.isBidReady()) {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败");
            } else {
                String creativeId = mbBidInterstitialVideoHandler.getRequestId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onResourceLoadFail(MBridgeIds mBridgeIds, String s) {
            log("id: " + mBridgeIds + "onResourceLoadFail 请求失败 errorCode :"
                    + s);
            notifyRequestAdFail(-999, s);
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " onAdShow 展示广告");
            // Marks the ad as shown. Only then does onAdClose report completion and reward, so a
            // close that follows a failed show reports just the close.
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String s) {
            log("id: " + mBridgeIds + " onShowFail 展示失败" + s);
            canReportVideoComplete = false;
            notifyShowAdError(-999, s);
        }

        @Override
        public void onAdClicked(MBridgeIds mBridgeIds) {
            log(" onAdClicked 点击广告" + mBridgeIds);
            notifyClickAd();
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log(" onAdClose 广播广告 " + mBridgeIds);
            // Completion and an empty reward string are both sent on close. onVideoComplete and
            // onAdCloseWithNIReward only log.
            if (canReportVideoComplete) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }

        @Override
        public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {
            log("onLoadCampaignSuccess:" + mBridgeIds);
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log(" onVideoComplete" + mBridgeIds);
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log(" ==onEndcardShow==" + mBridgeIds);
        }

        @Override
        public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log(" ==onAdCloseWithNIReward==  MBridgeIds :" + mBridgeIds);

        }
    };

    public MintegralInterstitialVideoS2sAdapter(Context context,
                                                AdPlatConfig adzConfig, PlatConfig platConfig, AdListener listener) {
        super(context, adzConfig, platConfig, listener);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Mintegral S2S Inters To Video ";
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public boolean isLoaded() {
        // False before any request and after onFinishClearCache, because the handler is null then.
        return null != mbBidInterstitialVideoHandler
                && mbBidInterstitialVideoHandler.isBidReady();
    }

    @Override
    public void onBidResult(BidResult bidderResultInfo) {
        log(" onBidResult");
        this.resultBidder = bidderResultInfo;
        // startRequestAd later passes this payload to loadFromBid. If it is empty, no load is
        // started.
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);

    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The listener is detached before the handler is dropped, so later SDK callbacks no longer
        // reach this adapter.
        if (interstitialListener != null && mbBidInterstitialVideoHandler != null) {
            mbBidInterstitialVideoHandler.setInterstitialVideoListener(null);
        }
        if (mbBidInterstitialVideoHandler != null) {
            mbBidInterstitialVideoHandler = null;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // Needs at least three comma-separated entries. Index 0 is the app id and index 2 is the
        // unit id, so "a,b,c" gives mAppid "a" and mUnitid "c". Index 1 is not read here.
        String[] adsIdsVal = adPlatConfig.adIdVals.split(",");
        if (adsIdsVal.length < 3)
            return null;
        mAppid = adsIdsVal[0];
        mUnitid = adsIdsVal[2];
        // ctx is cast to Activity, so the adapter requires an Activity context.
        if (TextUtils.isEmpty(mUnitid) || ctx == null
                || ((Activity) ctx).isFinishing())
            return null;
        // If the SDK is not initialized yet, init is started with the full adIdVals and this round
        // returns no bid. A later call can bid once init has finished.
        if (!MintegralInitManager.getInstance().isInit()) {
            MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        String buyerId = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + buyerId);
        BidRequest request = new BidRequest().setAppId(mAppid).setPlacementId(mUnitid).setPlatId(NumberUtils.valueOf(15))
                .setAdzTag(NumberUtils.valueOf(adPlatConfig.platId)).setInstl(1).setToken(buyerId)
                .setSdkVer("MAL_17.1.61").setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);
        // The floor price is sent unless the custom param is exactly "0". A missing key gives
        // null, TextUtils.equals returns false, and the floor is still sent.
        boolean isS2sReturnsFloorPrice = !(TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"), "0"));
        if (isS2sReturnsFloorPrice) {
            request.setS2s_return_floor_price(isS2sReturnsFloorPrice);
            request.setBidFloor(getConfigAdPrice());
            request.setBidFloorCur("USD");
        }
        return request;
    }

    @Override
    public void receiveBidResult(boolean isWin, double lossPrice, String lossReason, Map<String, Object> extInfo) {
        super.receiveBidResult(isWin, lossPrice, lossReason, extInfo);
        // Without a bid result there are no URLs to report, so only the superclass handling runs.
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), lossPrice, lossReason);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The handler is built on the UI thread with an empty first id and the unit id. If
                // mPayload is empty, only the listener is attached and no load starts, yet true is
                // still returned.
                mbBidInterstitialVideoHandler = new MBBidInterstitialVideoHandler(ctx, "", mUnitid);
                mbBidInterstitialVideoHandler.setInterstitialVideoListener(interstitialListener);
                if (!TextUtils.isEmpty(mPayload)) {
                    if (mbBidInterstitialVideoHandler != null) {
                        mbBidInterstitialVideoHandler.loadFromBid(mPayload);
                    }

                }
            }
        });
        // True means only that the work was posted. The load outcome arrives through the listener.
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if ((ctx == null || ((Activity) ctx).isFinishing())) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Reset before each show, so a true left over from an earlier show cannot trigger
                // a reward on close if this show fails or never starts.
                canReportVideoComplete = false;
                if (null != mbBidInterstitialVideoHandler
                        && mbBidInterstitialVideoHandler.isBidReady()) {
                    // If the bid is not ready, nothing is shown and this method sends no
                    // notification.
                    mbBidInterstitialVideoHandler.showFromBid();
                }
            }
        });

    }

}
