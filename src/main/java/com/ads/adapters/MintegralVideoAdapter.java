/*
 * Adapts the Mintegral reward video handler to the notify callbacks of AbstractS2sAdapter.
 * startRequestAd takes the unit id from the third comma field of adIdVals and waits for
 * MintegralInitManager to finish init. loadVideo then runs on the UI thread, either reusing the
 * handler when mPid matches or creating a new one. If an ad is already cached it reports success
 * at once; otherwise it calls load. rewardVideoListener turns handler callbacks into notify calls,
 * and a load success counts only if the handler is ready. onFinishClearCache detaches the listener
 * and drops the handler, so the next load builds a new one.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import config.AdPlatConfig;
import config.PlatConfig;
import listener.AdListener;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.synovan.adapters.BaseInitManager;
import com.synovan.adapters.MintegralInitManager;

public class MintegralVideoAdapter extends AbstractS2sAdapter {

    //Mintegral标识
    public final static int ADPLAT_ID = 661;

    //当前ad
    private MBRewardVideoHandler mMTGRewardVideoHandler = null;

    /**
     * Static and rebuilt from adPlatConfig.platId on each log call, so every instance overwrites
     * the value shared by all instances.
     */
    private static String TAG = ADPLAT_ID + "------Mintegral Video ";

    /**
     * Unit id the current handler was built for; loadVideo compares against it to decide whether
     * to reuse the handler.
     */
    private String mPid;

    /**
     * 初始化
     *
     * @param ctx           上下文
     * @param adzConfig     广告位配置信息
     * @param platConfig    平台配置信息
     * @param listener      广告监听
     */
    public MintegralVideoAdapter(Context ctx, AdPlatConfig adzConfig, PlatConfig platConfig, AdListener listener) {
        super(ctx, adzConfig, platConfig, listener);
    }

    @Override
    public boolean isLoaded() {
        // True only when a handler exists and reports a cached, ready ad.
        if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mMTGRewardVideoHandler != null) {
            // The listener is removed before the handler is dropped, so this handler's callbacks
            // no longer reach rewardVideoListener.
            mMTGRewardVideoHandler.setRewardVideoListener(null);
            mMTGRewardVideoHandler = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean startRequestAd() {

        log("广告开始");

        // For example, "a,b,u1" gives unitId "u1"; fewer than three parts returns false. The first
        // two fields are not read here, and the whole string goes to init.
        String adunits[] = this.adPlatConfig.adIdVals.split(",");
        if (adunits.length < 3) {
            return false;
        }
        final String unitId = adunits[2];

        log(" unitid: " + unitId);

        // ctx must be an Activity. A finishing Activity stops the request before init.
        if (TextUtils.isEmpty(unitId) || ctx == null || ((Activity)ctx).isFinishing()) {
            return false;
        }

        // Loading starts only after init succeeds. An init failure is reported through
        // notifyRequestAdFail.
        MintegralInitManager.getInstance().initSDK(this.ctx, this.adPlatConfig.adIdVals, new BaseInitManager.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object var) {
                loadVideo(unitId);
            }

            @Override
            public void onInitFail(Object var) {
                log("onInitFail");
                notifyRequestAdFail(-999, "init fail: " + var);
            }
        });
        // True means init was started; the load result arrives later through loadVideo or
        // rewardVideoListener.
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        // Nothing is shown and nothing is notified if the Activity is finishing or the handler is
        // missing or not ready.
        if (ctx != null && !((Activity) ctx).isFinishing()){
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
                        mMTGRewardVideoHandler.show();
                    }
                }
            });
        }
    }

    /**
     * Runs on the UI thread because the handler is created, loaded and queried there.
     */
    private void loadVideo(final String pid){
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On the first call mPid is null, so "u1".equals(null) is false and a handler is
                // created; a later call with "u1" reuses it, and a call with a different id
                // replaces it.
                if (mMTGRewardVideoHandler == null || !pid.equals(mPid)) {
                    mMTGRewardVideoHandler = new MBRewardVideoHandler(ctx, "", pid);
                    //设置广告监听器
                    mMTGRewardVideoHandler.setRewardVideoListener(rewardVideoListener);
                }

                mPid = pid;
                // A handler that already holds a ready ad reports success at once without calling
                // load, so no onVideoLoadSuccess is involved.
                if (mMTGRewardVideoHandler.isReady()) {
                    log("广告已经缓存，可以直接播放");
                    String creativeId = mMTGRewardVideoHandler.getRequestId();
                    String creativeIdWithUnitId = mMTGRewardVideoHandler.getCreativeIdWithUnitId();
                    log("creativeId:" + creativeId);
                    log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
                    // The request id is what gets stored as the creative id; the creative id with
                    // unit id is only logged.
                    setCreativeId(creativeId);
                    notifyRequestAdSuccess();
                } else {
                    log("广告已经没有缓存，重新load");
                    mMTGRewardVideoHandler.load();
                }
            }
        });
    }

    private void log(String log){
        // Updates the shared tag with this instance's platId before each message.
        TAG = adPlatConfig.platId + "------Mintegral Video ";
        LogUtil.LogDByDebug(TAG + log);
    }

    RewardVideoListener rewardVideoListener = new RewardVideoListener() {
        @Override
        public void onLoadSuccess(MBridgeIds ids) {
            log("onLoadSuccess");
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds ids) {
            log("onVideoLoadSuccess:" + ids.getUnitId());
            // Readiness is checked again, and a success callback with a handler that is not ready
            // is turned into a request failure.
            if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
                String creativeId = mMTGRewardVideoHandler.getRequestId();
                String creativeIdWithUnitId = mMTGRewardVideoHandler.getCreativeIdWithUnitId();
                log("creativeId:" + creativeId);
                log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败，重新请求");
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds ids, String errorMsg) {
            log("onVideoLoadFail errorMsg = " + errorMsg);
            notifyRequestAdFail(-999, errorMsg);
        }

        @Override
        public void onAdShow(MBridgeIds ids) {
            log("onAdShow");
            notifyVideoStarted();
        }

        @Override
        public void onShowFail(MBridgeIds ids, String errorMsg) {
            log("onShowFail");
            // A show failure reports an error and then closes, so the caller does not wait for an
            // onAdClose.
            notifyShowAdError(-999, errorMsg);
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoAdClicked(MBridgeIds ids) {
            log("onVideoAdClicked");
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds ids) {
            log("onVideoComplete");
            // The reward is granted on video completion, not on close, with completion notified
            // first.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onEndcardShow(MBridgeIds ids) {
            log("onEndcardShow");
        }

        @Override
        public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
            log("onAdClose");
            notifyCloseVideoAd();
        }
    };

}
