/*
 * Loads and shows Mintegral interstitial videos through MBInterstitialVideoHandler and reports
 * every outcome through the base adapter's notify methods. startRequestAd takes the unit id from
 * adIdVals and initializes the SDK. On success, load runs on the UI thread and reuses or creates
 * the handler, then either reports it ready at once or starts a load whose result arrives in
 * interstitialVideoListener. startShowAd shows a ready ad on the UI thread. canReportVideoComplete
 * decides whether a close also counts as completed and rewarded. onFinishClearCache drops the
 * handler, so the next load builds a new one.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jh.utils.LogUtil;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.synovan.adapters.BaseInitManager;
import com.synovan.adapters.MintegralInitManager;

public class MintegralInterstitialVideo extends AbstractS2sAdapter {

    private static String TAG = "------Mintegral Inters To Video ";
    /**
     * Created and used inside UI-thread runnables, and cleared by onFinishClearCache. The listener
     * re-checks it for null because of this.
     */
    private MBInterstitialVideoHandler videoHandler = null;

    public final static int ADPLAT_ID = 241;

    /**
     * Unit id the current handler was built for, compared in load to decide whether the handler
     * can be reused.
     */
    private String mPid;

    public MintegralInterstitialVideo(Context context, config.AdPlatConfig adzConfig, config.PlatConfig platConfig,
                                      listener.AdListener listener) {
        super(context, adzConfig, platConfig, listener);
    }

    /**
     * Set true by onAdShow and cleared by startShowAd and onShowFail. It is volatile because SDK
     * callbacks and UI runnables both touch it.
     */
    private volatile boolean canReportVideoComplete = false;

    private InterstitialVideoListener interstitialVideoListener = new InterstitialVideoListener() {

        @Override
        public void onAdClose(final MBridgeIds mBridgeIds, final RewardInfo rewardInfo) {
            log("onAdClose:" + rewardInfo.isCompleteView());
            if (canReportVideoComplete) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }

        @Override
        public void onAdCloseWithIVReward(final MBridgeIds mBridgeIds, final RewardInfo rewardInfo) {
            //视频可领取奖励
            log("onAdCloseWithIVReward  b :" + rewardInfo.isCompleteView() + " i : " + mBridgeIds.getUnitId());
        }

        @Override
        public void onAdShow(final MBridgeIds mBridgeIds) {
            log("onAdShow");
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onEndcardShow(final MBridgeIds mBridgeIds) {
            log("onEndcardShow:" + mBridgeIds.getUnitId());
        }

        @Override
        public void onLoadSuccess(final MBridgeIds mBridgeIds) {
            log("onLoadSuccess:" + mBridgeIds.getUnitId());
        }

        @Override
        public void onShowFail(final MBridgeIds mBridgeIds, final String errorMsg) {
            log("onShowFail:" + errorMsg);
            canReportVideoComplete = false;
            notifyShowAdError(-999, errorMsg);
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoAdClicked(final MBridgeIds mBridgeIds) {
            log("onVideoAdClicked: " + mBridgeIds.getUnitId());
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(final MBridgeIds mBridgeIds) {
            log("onVideoComplete: " + mBridgeIds.getUnitId());
        }

        @Override
        public void onVideoLoadFail(final MBridgeIds mBridgeIds, final String errorMsg) {
            log("onVideoLoadFail:" + errorMsg);
            notifyRequestAdFail(-999, errorMsg);
        }

        @Override
        public void onVideoLoadSuccess(final MBridgeIds mBridgeIds) {
            log("onVideoLoadSuccess:" + mBridgeIds.getUnitId());

            if (videoHandler != null && videoHandler.isReady()) {
                String requestId = videoHandler.getRequestId();
                log("creativeId:" + requestId);
                setCreativeId(requestId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败，重新请求");
            }
        }
    };

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean isLoaded() {
        return videoHandler != null && videoHandler.isReady();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (videoHandler != null) {
            videoHandler.setInterstitialVideoListener(null);
            videoHandler = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String adidStrings = adPlatConfig.adIdVals;
        String[] adids = adidStrings.split(",");
        if (adids.length < 3) {
            return false;
        }
        String unitId = adids[2];
        log(" unitid: " + unitId);
        if (TextUtils.isEmpty(unitId)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // The whole adIdVals string goes to the init manager, not just the unit id.
        MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new BaseInitManager.SdkInitCallback() {

            @Override
            public void onInitSucceed(Object o) {
                load(unitId);
            }

            @Override
            public void onInitFail(Object o) {
                log(" onInitFail " + o);
                notifyRequestAdFail(-999, "init fail " + o);
            }
        });


        // true means only that SDK init was started. Load results arrive through the listener, and
        // a failed init is reported as a request failure.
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
                canReportVideoComplete = false;
                if (videoHandler == null) {
                    return;
                }

                if (videoHandler.isReady()) {
                    videoHandler.show();
                    //Show the video ad
                }
            }
        });
    }

    /**
     * Runs on the UI thread because handler creation and the isReady checks happen there.
     */
    private void load(final String unitId) {
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // a new handler is needed when the unit id changes
                if (videoHandler == null || !unitId.equals(mPid)) {
                    // The handler is built with an empty string before the unit id and is wired to
                    // the shared listener, so load results reach interstitialVideoListener.
                    videoHandler = new MBInterstitialVideoHandler(ctx, "", unitId);
                    videoHandler.setInterstitialVideoListener(interstitialVideoListener);
                }

                mPid = unitId;

                // A handler that is already ready is reported as a success without starting a new
                // network load.
                if(videoHandler.isReady()){
                    log("load isReady ");
                    String requestId = videoHandler.getRequestId();
                    log("creativeId:" + requestId);
                    setCreativeId(requestId);
                    notifyRequestAdSuccess();
                }else{
                    log("load noReady");
                    videoHandler.load();
                }

            }
        });
    }

    /**
     * Messages are prefixed with the platform id so logs from different placements can be told
     * apart.
     */
    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }


}
