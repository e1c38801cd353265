/*
 * Runs a Mintegral client-to-server bid for an interstitial, then loads the ad from the winning
 * token. preLoadBid takes the unit id from the third config field, makes sure the SDK is
 * initialized and starts a BidManager bid. It returns an empty BidRequest at once, and the price
 * arrives later through notifyBidPrice from the bid listener. receiveBidResult sends the win or
 * loss notice for the stored response. startRequestAd builds an MBBidNewInterstitialHandler on the
 * UI thread and loads it with that response's token, and videoListener turns handler events into
 * base class notify calls.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import java.util.Map;

/**
 * mintegral c2s 插屏
 */
public class MintegralC2SInterstitialAdapter extends BaseInterstitialAdapter {

    public static final int ADPLAT_C2S_ID = 326;//平台id

    /**
     * Created anew in each startRequestAd; isLoaded and startShowAd read it, and
     * onFinishClearCache drops it.
     */
    private MBBidNewInterstitialHandler mbBidInterstitialVideoHandler;
    public String mUnitid;
    /**
     * Holds the last successful bid response; its token drives the load, and it receives the win
     * or loss notice.
     */
    private BidResponsed responsed;


    public MintegralC2SInterstitialAdapter(Context context, config.InterstitialAdConfig adzConfig, config.PlatConfig platConfig, listener.InterstitialAdCallback listener) {
        super(context, adzConfig, platConfig, listener);
    }

    @Override
    public boolean isLoaded() {
        return mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The listener is detached before the reference is dropped, so callbacks from the old
        // handler no longer reach this adapter.
        if(videoListener != null && mbBidInterstitialVideoHandler != null){
            mbBidInterstitialVideoHandler.setInterstitialVideoListener(null);
        }
        if(mbBidInterstitialVideoHandler != null){
            mbBidInterstitialVideoHandler = null;
        }
    }

    @Override
    protected boolean isPreLoadBid() {
        return true;
    }

    @Override
    public bidding.BidRequest preLoadBid() {
        log(" preLoadBid");

        // For adIdVals "a,b,unit1" the unit id is "unit1"; fewer than three fields, or an empty
        // third field, yields no bid.
        String []meta = adPlatConfig.adIdVals.split(",");
        if (meta.length < 3)
            return null;

        mUnitid = meta[2];
        if (TextUtils.isEmpty(mUnitid))
            return null;

        if (ctx == null || ((Activity) ctx).isFinishing())
            return null;

        if (!MintegralInitManager.getInstance().isInit()){
            // The whole adIdVals string goes to the init manager; this round is skipped, and a
            // later call can bid once isInit is true.
            MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        // Clearing the old response keeps a token from an earlier round from being loaded or
        // notified in this one.
        responsed = null;
        BidManager bidManager = new BidManager("",mUnitid);
        // The listener runs when the bid answers; each path ends in one notifyBidPrice call, with
        // 0.0 for a failed or incomplete bid.
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String msg) {
                log("onFailed msg " + msg);
                // 上报失败
                notifyBidPrice(0.0);
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                log("onSuccessed bidResponsed " + bidResponsed);
                // A response without a token or without a price counts as no bid.
                if (null == bidResponsed || TextUtils.isEmpty(bidResponsed.getBidToken()) || TextUtils.isEmpty(bidResponsed.getPrice())){
                    notifyBidPrice(0.0);
                }else {
                    // The price string is divided by 1000 before it is reported, so "1500" becomes
                    // 1.5.
                    double price = Double.parseDouble(bidResponsed.getPrice());
                    price = price/1000;
                    responsed = bidResponsed;
                    notifyBidPrice(price);
                }
            }
        });
        bidManager.bid();
        // The empty request only signals that a bid is under way; the price comes later through
        // the listener.
        return new bidding.BidRequest();
    }

    @Override
    public void receiveBidResult(boolean isWin, double secondPrice, String reason, Map<String, Object> extras) {
        super.receiveBidResult(isWin, secondPrice, reason, extras);
        // Without a stored response no notice is sent, as after a failed bid.
        if (responsed == null){
            return;
        }
        if (isWin) {
            responsed.sendWinNotice(ctx);
        } else {
            // A loss is always reported with the not-highest-price code, whatever reason was
            // passed in.
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // A timeout ends this adapter's attempt through finish().
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing())
            return false;

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The handler is created on the UI thread with the same unit id that was used for
                // the bid.
                mbBidInterstitialVideoHandler = new MBBidNewInterstitialHandler(ctx, "", mUnitid);
                mbBidInterstitialVideoHandler.setInterstitialVideoListener(videoListener);
                // 加载
                if (responsed != null){
                    mbBidInterstitialVideoHandler.loadFromBid(responsed.getBidToken());
                }
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");

        if (ctx == null || ((Activity) ctx).isFinishing())
            return;

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows only when the bid ad is ready, so a call made before loading finishes does
                // nothing.
                if (mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady()) {
                    mbBidInterstitialVideoHandler.showFromBid();
                }
            }
        });
    }



    private NewInterstitialListener videoListener = new NewInterstitialListener() {

        // 广告展示失败
        @Override
        public void onShowFail(MBridgeIds ids, String msg) {
            log("id: " + ids + " onShowFail 展示失败" + msg);
            notifyShowAdError(0,msg);
            // A failed show is reported as a close as well, right after the error.
            notifyCloseAd();
        }

        // 广告加载成功
        @Override
        public void onResourceLoadSuccess(MBridgeIds ids) {
            log("onResourceLoadSuccess 请求成功" + ids);
            // 判断是否广告可展示
            if (mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady()) {
                // The handler's request id is the value passed to setCreativeId.
                String creativeId = mbBidInterstitialVideoHandler.getRequestId();
                log("creativeId:" + creativeId);
                //设置流水id
                setCreativeId(creativeId);
                // 广告加载成功
                notifyRequestAdSuccess();
            } else {
                // 返回成功，实际失败
                notifyRequestAdFail("虽然返回成功，实际失败");
            }
        }

        @Override
        public void onResourceLoadFail(MBridgeIds ids, String msg) {
            log("id: " + ids + "onResourceLoadFail 请求失败 errorCode :" + msg);

            notifyRequestAdFail(msg);
        }

        @Override
        public void onLoadCampaignSuccess(MBridgeIds ids) {
            log("onLoadCampaignSuccess:" +ids);
        }

        // 广告展示成功的回调
        @Override
        public void onAdShow(MBridgeIds ids) {
            log("id: " + ids + " onAdShow 展示广告");
            notifyShowAd();
        }

        // 广告点击回调
        @Override
        public void onAdClicked(MBridgeIds ids) {
            log(" onAdClicked 点击广告" + ids);
            notifyClickAd();
        }

        // 广告关闭的回调
        @Override
        public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
            log(" onAdClose 广播广告 " + ids);
            notifyCloseAd();
        }

        // 视频播放完成
        @Override
        public void onVideoComplete(MBridgeIds ids) {
            log(" onVideoComplete 视频播放完成" + ids);
        }

        // endcard显示
        @Override
        public void onEndcardShow(MBridgeIds ids) {
            log(" ==onEndcardShow==" + ids);
        }

        @Override
        public void onAdCloseWithNIReward(MBridgeIds ids, RewardInfo rewardInfo) {
            log(" ==onAdCloseWithNIReward==  MBridgeIds :" + ids);
        }
    };


    private void log(String msg){
        // Each log line starts with the platform id and the adapter tag.
        String platTag = adPlatConfig.platId + "------Mintegral C2S Inters ";
        com.jh.utils.LogUtil.LogDByDebug(platTag + msg);
    }
}
