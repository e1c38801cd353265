/*
 * Bids for a rewarded video slot server-to-server, then plays the winning ad through the SDK's bid
 * handler. preLoadBid builds the bid request from the comma-separated id list and the SDK buyer
 * id. onBidResult keeps the returned payload and price. startRequestAd later creates the handler
 * on the UI thread and loads that payload. The anonymous listener turns SDK load, show, click,
 * completion and close events into base-class notify calls. The handler field is shared by load,
 * isLoaded, show and cache clearing, and onFinishClearCache drops it so readiness reads false
 * afterwards.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.NumberUtils;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import java.util.Map;

import bidding.BidRequest;
import bidding.BidResult;
import config.AdPlatConfig;
import config.PlatConfig;
import listener.AdListener;
import com.synovan.adapters.MintegralInitManager;

public class MintegralS2SRewardVideoAdapter extends AbstractS2sAdapter {


    /**
     * Created anew on the UI thread by every startRequestAd and set to null by onFinishClearCache;
     * while it is null, isLoaded is false and startShowAd does nothing.
     */
    private MBBidRewardVideoHandler mMTGRewardVideoHandler;
    public static final int ADPLAT_S2S_ID = 789;

    /**
     * Bid payload from the latest onBidResult; startRequestAd starts a load only when it is
     * non-empty.
     */
    private String mPayload;

    private String mAppid;
    /**
     * Third entry of adIdVals, set by preLoadBid and passed to the handler in startRequestAd, so
     * preLoadBid has to run first.
     */
    private String mUnitid;
    /**
     * Null until onBidResult; while it is null, receiveBidResult sends no win or loss URLs.
     */
    private BidResult resultBidder;

    public MintegralS2SRewardVideoAdapter(Context context, AdPlatConfig adzConfig, PlatConfig platConfig, AdListener listener) {
        super(context, adzConfig, platConfig, listener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------" + "Mintegral S2S Video " + msg);
    }

    @Override
    public boolean isLoaded() {

        // Readiness comes from the SDK handler rather than a local flag, so it reflects what the
        // SDK reports at the moment of the call.
        if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onBidResult(BidResult bidResultBean) {
        log(" onBidResult");
        // The stored result later supplies the win and loss URLs to receiveBidResult, and its
        // payload is what startRequestAd loads.
        this.resultBidder = bidResultBean;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }


    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mMTGRewardVideoHandler != null) {
            // The listener is detached before the reference is dropped, so the old handler no
            // longer holds this adapter's listener.
            mMTGRewardVideoHandler.setRewardVideoListener(null);
            mMTGRewardVideoHandler = null;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }


    /**
     * 平台的请求入参
     */
    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // adIdVals needs at least three comma-separated entries: entry 0 is the app id and entry 2
        // the unit id, and entry 1 is not read here. For "a,b,c" the app id is "a" and the unit id
        // is "c"; "a,b" yields no request.
        String adIds[] = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 3) {
            return null;
        }

        mAppid = adIds[0];

        mUnitid = adIds[2];

        if (TextUtils.isEmpty(mUnitid)) {
            return null;
        }
        // ctx is cast to Activity here and in the request and show paths, so it must be an
        // Activity.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // When the SDK is not yet initialised, initialisation is started and this round returns
        // null; a later preLoadBid can then build the request.
        if (!MintegralInitManager.getInstance().isInit()) {
            MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        // The buyer id from the SDK's bid manager is sent as the bid token.
        String buyerid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + buyerid);

        BidRequest bidRequest = new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(NumberUtils.formatId(15))
                .setAdzTag(NumberUtils.formatId(adPlatConfig.platId))
                .setInstl(0)
                .setToken(buyerid)
                .setSdkVer("MAL_17.1.61")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);

        // The floor price is sent unless the custom param s2s_return_floor_price is exactly "0". A
        // missing key gives equals(null, "0") false, so the floor is included, as it is for "1".
        boolean s2sReturnFloorPrice = !TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"), "0");
        if (s2sReturnFloorPrice) {
            bidRequest.setS2s_return_floor_price(s2sReturnFloorPrice);
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }
        return bidRequest;
    }


    @Override
    public void receiveBidResult(boolean isWin, double price, String reason, Map<String, Object> extra) {
        // The base class handles the result first; here the stored win and loss URLs are only
        // passed on unchanged.
        super.receiveBidResult(isWin, price, reason, extra);

        if (resultBidder == null) {
            return;
        }
        String nUrl = resultBidder.getNurl();
        String lUrl = resultBidder.getLurl();
        notifyDisplayWinner(isWin, nUrl, lUrl, price, reason);
    }


    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // A timeout ends the attempt through finish(); the handler is left as it is.
        finish();
    }


    @Override
    public boolean startRequestAd() {
        log("广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Handler creation and load run on the UI thread, so startRequestAd returns true
                // once the work is posted, and the outcome arrives through rewardVideoListener;
                // with an empty payload no load starts.
                mMTGRewardVideoHandler = new MBBidRewardVideoHandler(ctx, "", mUnitid);
                mMTGRewardVideoHandler.setRewardVideoListener(rewardVideoListener);
                if (!TextUtils.isEmpty(mPayload)) {
                    if (mMTGRewardVideoHandler != null) {
                        mMTGRewardVideoHandler.loadFromBid(mPayload);
                    }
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
                // Show is attempted only while the SDK reports the bid ready; otherwise the
                // request does nothing.
                if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
                    mMTGRewardVideoHandler.showFromBid();
                }
            }
        });
    }

    /**
     * Maps SDK callbacks to base-class notifications; it is attached in startRequestAd and
     * detached in onFinishClearCache.
     */
    RewardVideoListener rewardVideoListener = new RewardVideoListener() {

        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            log("onLoadSuccess");
        }

        /**
         * 广告数据加载失败
         *
         * @param errorMsg errorMsg
         */
        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onVideoLoadFail errorMsg = " + errorMsg);
            // Load failures are reported with code -999 and the SDK's message.
            notifyRequestAdFail(-999, errorMsg);
        }

        /**
         * 广告数据加载成功
         */
        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            log("onVideoLoadSuccess:" + mBridgeIds.getUnitId());
            // A load success counts only if the handler still exists and reports ready; otherwise
            // it is reported as a failure with code -999.
            if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
                String id = mMTGRewardVideoHandler.getRequestId();
                String id2 = mMTGRewardVideoHandler.getCreativeIdWithUnitId();
                log("creativeId:" + id);
                log(" creativeIdWithUnitId:" + id2);
                // setCreativeId receives the request id; the unit-scoped creative id is only
                // logged.
                setCreativeId(id);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败，重新请求");
            }

        }

        /**
         * 广告播放失败
         *
         * @param errorMsg errorMsg
         */
        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onShowFail");
            // A failed show is reported as a show error and then as a close, so the caller sees
            // the ad as finished.
            notifyShowAdError(-999, errorMsg);
            notifyCloseVideoAd();
        }

        /**
         * 激励视频弹窗广告播放成功
         */
        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("onAdShow");
            notifyVideoStarted();
        }

        /**
         * 激励视频关闭时回调
         */
        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log("onAdClose");
            notifyCloseVideoAd();
        }

        /**
         * 激励视频点击时回调
         *
         */
        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            log("onVideoAdClicked");
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log("onVideoComplete");
            // Completion and reward are notified together, with an empty string passed to the
            // reward notice.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log("onEndcardShow");
        }

    };

}
