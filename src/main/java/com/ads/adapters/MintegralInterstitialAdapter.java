/*
 * Loads and shows a Mintegral full-screen interstitial for one unit id and reports each step to
 * the base adapter's notify methods. startRequestAd takes the unit id from the config, initializes
 * the SDK through MintegralInitManager, and on success calls loadVideo on the UI thread. loadVideo
 * builds a handler, or reuses one made for the same unit id. If that handler is already ready it
 * reports success at once; otherwise it starts a load whose result comes back through
 * videoListener. interHandler and mPid are shared by these paths, and dropping the handler on show
 * failure or cache clear forces a fresh one on the next load.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.jh.utils.LogUtil;

import config.InterstitialAdConfig;
import config.PlatConfig;
import listener.InterstitialAdCallback;
import com.synovan.adapters.BaseInterstitialAdapter;
import com.synovan.adapters.BaseInitManager;
import com.synovan.adapters.MintegralInitManager;

/**
 * Mintegral 新插屏广告，同一个 unitId 复用已创建的 handler
 */
public class MintegralInterstitialAdapter extends BaseInterstitialAdapter {
    /**
     * Only used to build the initial log prefix; log() replaces the prefix with the configured
     * platId on every call.
     */
    public static final int ADPLAT_ID = 661;
    public static final int ADPLAT_ID2 = 804;
    //方便针对不同的id 写log
    private static String TAG = ADPLAT_ID + "------Mintegral New Inters ";
    /**
     * Unit id the current interHandler was created for; loadVideo compares against it to decide
     * whether the handler can be reused.
     */
    private String mPid;

    /**
     * Null until the first loadVideo, and set back to null by onShowFail and onFinishClearCache.
     */
    private MBNewInterstitialHandler interHandler = null;


    public MintegralInterstitialAdapter(Context context, InterstitialAdConfig adPlatConfig2,
                                        PlatConfig platConfig, InterstitialAdCallback adsListener) {
        super(context, adPlatConfig2, platConfig, adsListener);
    }

    /**
     * @param adsUnitid 获取可以请求的广告
     */
    private void loadVideo(final String adsUnitid) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing handler, or one built for a different unit id, is replaced; the
                // listener is attached only here because a reused handler already carries it.
                if (interHandler == null || !adsUnitid.equals(mPid)) {
                    interHandler = new MBNewInterstitialHandler(ctx, "", adsUnitid);
                    interHandler.setInterstitialVideoListener(videoListener);
                }
                // Stored after the check so the next call compares against the unit now in use.
                mPid = adsUnitid;
                // A reused handler may still hold a loaded ad, so success is reported
                // synchronously with its request id and no new load is made.
                if (interHandler.isReady()) {
                    log(" loadVideo isReady ");
                    String creativeId = interHandler.getRequestId();
                    log("creativeId:" + creativeId);
                    setCreativeId(creativeId);
                    notifyRequestAdSuccess();
                } else {
                    log("loadVideo noReady");
                    // The outcome arrives later through onResourceLoadSuccess or
                    // onResourceLoadFail.
                    interHandler.load();
                }
            }
        });
    }

    /**
     * Shared by every handler this adapter creates; it turns SDK callbacks into base-class
     * notifications.
     */
    private NewInterstitialListener videoListener = new NewInterstitialListener() {
        @Override
        public void onAdClicked(MBridgeIds mBridgeIds) {
            log(" onAdClicked 点击广告" + mBridgeIds);
            notifyClickAd();
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log(" onAdClose 广播广告 " + mBridgeIds);
            notifyCloseAd();
        }

        @Override
        public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            // Only logged; closing is reported through onAdClose.
            log(" ==onAdCloseWithNIReward==  MBridgeIds :" + mBridgeIds);
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " onAdShow 展示广告");
            notifyShowAd();
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log(" ==onEndcardShow==" + mBridgeIds);
        }

        @Override
        public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {
            // Only logged; success waits for onResourceLoadSuccess, when the resources are ready.
            log("onLoadCampaignSuccess:" + mBridgeIds);
        }

        @Override
        public void onResourceLoadFail(MBridgeIds mBridgeIds, String message) {
            log("id: " + mBridgeIds + "onResourceLoadFail 请求失败 errorCode :" + message);
            // Every load failure uses the fixed code -999 with the SDK's message.
            notifyRequestAdFail(-999, message);
        }

        @Override
        public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
            log("onResourceLoadSuccess 请求成功" + mBridgeIds);
            // A success callback is double-checked against isReady, and a handler that is not
            // ready is reported as a failed request.
            if (interHandler == null || !interHandler.isReady()) {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败");
                return;
            }
            String creativeId = interHandler.getRequestId();
            // Only logged; the creative id kept is the request id.
            String creativeIdWithUnitId = interHandler.getCreativeIdWithUnitId();
            log("creativeId:" + creativeId);
            log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String message) {
            log("id: " + mBridgeIds + " onShowFail 展示失败" + message);
            // Dropping the handler makes the next loadVideo build a new one instead of reusing the
            // failed one.
            if (interHandler != null) {
                interHandler = null;
            }
            // The show error is followed by a close, so the caller also gets the end-of-ad signal.
            notifyShowAdError(-999, message);
            notifyCloseAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log(" onVideoComplete 视频播放完成" + mBridgeIds);
        }
    };

    //日志信息
    private void log(String msg) {
        //方便针对不同的id 写log
        TAG = adPlatConfig.platId + "------Mintegral New Inters ";

        // TAG is static, so each call overwrites the shared prefix with this instance's platId
        // before logging.
        LogUtil.LogDByDebug(TAG + msg);
    }

    @Override
    public boolean isLoaded() {
        // True only while a handler exists and the SDK reports its ad ready.
        return interHandler != null && interHandler.isReady();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (interHandler != null) {
            // The listener is detached before the handler is dropped, so late callbacks from the
            // old handler no longer reach this adapter.
            interHandler.setInterstitialVideoListener(null);
            interHandler = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // A timeout is handled by the base class's finish().
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String adId = adPlatConfig.adIdVals;
        // adIdVals must hold at least three comma-separated fields, and the unit id is the third;
        // for example "a,b,u1" gives "u1", while "a,b" returns false with nothing requested.
        String[] str = adId.split(",");
        if (str.length < 3) {
            return false;
        }
        final String unitid = str[2];
        log(" unitid: " + unitid);
        // ctx is cast to Activity here and in the UI-thread calls, so it must be an Activity.
        if (TextUtils.isEmpty(unitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        //初始化
        MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new BaseInitManager.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object o) {
                // Loading starts only after the SDK reports a successful init.
                loadVideo(unitid);
            }

            @Override
            public void onInitFail(Object o) {
                // An init failure is reported as a failed request with code -999.
                notifyRequestAdFail(-999, "init fail");

            }
        });
        // True means only that the request was started; its result arrives later through the
        // notify calls.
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
                // Shown only if still ready at that moment; otherwise nothing is shown and no
                // callback fires.
                if (interHandler != null && interHandler.isReady()) {
                    interHandler.show();
                }

            }
        });

    }
}
