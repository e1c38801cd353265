/*
 * Runs a server-to-server bid for a Mintegral hot splash ad, then loads and shows that ad from the
 * winning bid payload. preLoadBid reads the app and unit IDs from the comma-separated config and
 * builds the bid request. onBidResult stores the payload that startRequestAd, isLoaded,
 * startShowAd and the load listener all depend on, so it has to arrive before loading. Creating,
 * showing and tearing down the handler all run on the Activity's UI thread, while the two
 * listeners turn SDK callbacks into base-class notifications. closeSplash and onFinishClearCache
 * both detach the listeners and destroy the handler, so callbacks stop reaching a discarded
 * instance.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;

import java.util.Map;

import config.AdzConfigBundle;
import config.PlatConfig;
import listener.AdListenerBundle;
import bidding.BidRequest;
import bidding.BidResult;
import com.common.common.utils.NumberUtils;
import com.jh.utils.LogUtil;
import com.synovan.adapters.MintegralInitManager;

public class MintegralSplashAdapter extends BaseSplashAdapter {
    /**
     * App ID from the first config field, set in preLoadBid.
     */
    private String mAppid;
    /**
     * Created on the UI thread by startRequestAd and set back to null by closeSplash or
     * onFinishClearCache, so every use checks it for null first.
     */
    private MBSplashHandler mbSplashHandler;
    /**
     * Payload from the winning bid; the handler loads, checks readiness and shows by this token,
     * so an empty value means nothing can be loaded or shown.
     */
    private String mPayload;
    /**
     * Kept so receiveBidResult can send the win and loss URLs; while it is null, the bid outcome
     * is not forwarded.
     */
    private BidResult resultBidder;
    /**
     * A new container is made on each show and removed again by closeSplash.
     */
    private RelativeLayout splashContainer;
    private String mUnitid;

    public static final int ADPLAT_S2S_ID = 789;

    public MintegralSplashAdapter(ViewGroup viewGroup, Context context, AdzConfigBundle cfg,
            PlatConfig platConfig, AdListenerBundle listener) {
        super(viewGroup, context, cfg, platConfig, listener);
    }

    private void log(String str) {
        String logs = adPlatConfig.platId + "------Mintegral S2S HotSplash ";
        LogUtil.LogDByDebug(logs + str);
    }

    @Override
    public boolean isLoaded() {
        // Readiness is asked for this specific payload, so a handler without a matching loaded
        // token reports not loaded.
        return mbSplashHandler != null && mbSplashHandler.isReady(mPayload);
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        resultBidder = bidResult;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);

    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mbSplashHandler != null) {
            mbSplashHandler.setSplashLoadListener(null);
            mbSplashHandler.setSplashShowListener(null);
            mbSplashHandler.onDestroy();
            mbSplashHandler = null;
        }
    }

    @Override
    public void onPause() {
        if (mbSplashHandler != null) {
            mbSplashHandler.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mbSplashHandler != null) {
            mbSplashHandler.onResume();
        }
    }

    @Override
    protected BidRequest preLoadBid() {

        log(" preLoadBid");
        // Config is comma-separated, e.g. "a,b,c" gives app ID a and unit ID c, and the middle
        // field is not read here. Trailing empty fields are dropped by split, so "a,b," has only
        // two parts and yields no bid.
        String[] split = adPlatConfig.adIdVals.split(",");
        if (split.length < 3) {
            return null;
        }

        mAppid = split[0];
        mUnitid = split[2];
        if (TextUtils.isEmpty(mUnitid)) {
            return null;
        }
        // ctx is cast to Activity here and in every UI path below; a finishing Activity gets no
        // bid.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // If the SDK is not ready, init is started and this round bids nothing.
        if (!MintegralInitManager.getInstance().isInit()) {
            MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        // The buyer UID from BidManager serves as the bid token.
        String buyerUid = BidManager.getBuyerUid(ctx);

        log(" preLoadBid buyerid " + buyerUid);
        // The request carries a fixed platform code and SDK version string, this adapter's platId
        // as the adz tag, and the ad zone's code and type.
        return new BidRequest().setAppId(mAppid).setPlacementId(mUnitid)
                .setPlatId(NumberUtils.intToString(15))
                .setAdzTag(NumberUtils.intToString(adPlatConfig.platId)).setInstl(0)
                .setToken(buyerUid).setSdkVer("MAL_17.1.61").setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);

    }

    @Override
    public void receiveBidResult(boolean isWinner, double newPrice, String userId,
            Map<String, Object> extra) {
        // The base class handles the outcome first; win and loss URLs go out only when a bid
        // result was received.
        super.receiveBidResult(isWinner, newPrice, userId, extra);
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWinner, resultBidder.getNurl(), resultBidder.getLurl(), newPrice,
                userId);

    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // False means the request never started.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Built for the unit ID parsed in preLoadBid, with zoom-out switched off.
                mbSplashHandler = new MBSplashHandler((Activity) ctx, "",
                        mUnitid);
                mbSplashHandler.setSupportZoomOut(false);

                // Both listeners are attached before any load starts, so the load result reaches
                // loadListener.
                mbSplashHandler.setSplashLoadListener(loadListener);

                mbSplashHandler.setSplashShowListener(showListener);

                // Loading is only ever by bid token; without a payload no load is started here.
                if (!TextUtils.isEmpty(mPayload) && mbSplashHandler != null) {
                    mbSplashHandler.preLoadByToken(mPayload);
                }

            }
        });

        // True means the request was dispatched, not that an ad loaded; the result comes later
        // through loadListener.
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
                // Both checks must pass: a handler that is ready for the payload and a non-empty
                // payload to show.
                if (!isLoaded()) {
                    return;
                }
                if (TextUtils.isEmpty(mPayload) || mbSplashHandler == null) {
                    return;
                }
                // The new container is added as the last child of the Activity's content view, and
                // the ad is shown into it.
                splashContainer = new RelativeLayout(ctx);

                ViewGroup contentView = ((Activity) ctx).getWindow().getDecorView()
                        .findViewById(android.R.id.content);
                contentView.addView(splashContainer);
                mbSplashHandler.show(splashContainer, mPayload);

            }
        });

    }

    /**
     * Removes the container from whatever parent holds it and destroys the handler, both on the UI
     * thread; nothing happens if the Activity is finishing.
     */
    private void closeSplash() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {

                if (splashContainer != null && splashContainer.getParent() != null) {
                    ((ViewGroup) splashContainer.getParent()).removeView(splashContainer);
                }
                if (mbSplashHandler != null) {
                    mbSplashHandler.setSplashLoadListener(null);
                    mbSplashHandler.setSplashShowListener(null);
                    mbSplashHandler.onDestroy();
                    mbSplashHandler = null;

                }

            }
        });

    }

    MBSplashLoadListener loadListener = new MBSplashLoadListener() {

        @Override
        public void onLoadSuccessed(MBridgeIds ids, int reqType) {
            log("onLoadSuccessed 请求成功" + ids + " reqType " + reqType);
            // A success callback is trusted only if the handler is also ready for the payload;
            // otherwise it is reported as a failure with code -999.
            if (mbSplashHandler != null && !TextUtils.isEmpty(mPayload)
                    && mbSplashHandler.isReady(mPayload)) {
                // The handler's request ID is what gets reported as the creative ID.
                String creativeId = mbSplashHandler.getRequestId();

                String creativeIdWithUnitId = mbSplashHandler.getCreativeIdWithUnitId();

                log("creativeId:" + creativeId);
                log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败");
            }
        }

        @Override
        public void onLoadFailed(MBridgeIds ids, String msg, int reqType) {
            log("id: " + ids + "onResourceLoadFail 请求失败 :" + msg + " reqType " + reqType);
            notifyRequestAdFail(-999, msg);
        }

        @Override
        public void isSupportZoomOut(MBridgeIds p, boolean isSupport) {
            log("isSupportZoomOut " + isSupport);
        }
    };

    MBSplashShowListener showListener = new MBSplashShowListener() {

        @Override
        public void onAdClicked(MBridgeIds ids) {
            log(" onAdClicked 点击广告" + ids);
            notifyClickAd();
        }

        @Override
        public void onAdTick(MBridgeIds ids, long millisUntilFinished) {

            log("onAdTick " + millisUntilFinished);
        }

        @Override
        public void onDismiss(MBridgeIds ids, int type) {
            log(" onDismiss " + type);
            // Cleanup runs before the close notification, so the container and handler are already
            // released when it goes out.
            closeSplash();
            notifyCloseAd();

        }

        @Override
        public void onShowFailed(MBridgeIds ids, String msg) {
            log("onShowFailed" + msg);
            // A show failure reports the error, then cleans up and reports a close just as a
            // dismiss does.
            notifyShowAdError(-999, msg);
            closeSplash();
            notifyCloseAd();
        }

        @Override
        public void onShowSuccessed(MBridgeIds ids) {
            log("onShowSuccessed");

            notifyShowAd();
        }

        @Override
        public void onZoomOutPlayFinish(MBridgeIds ids) {

            log("onZoomOutPlayFinish ");
        }

        @Override
        public void onZoomOutPlayStart(MBridgeIds ids) {

            log("onZoomOutPlayStart ");
        }

    };

}
