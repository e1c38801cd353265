/*
 * Wraps the Maticoo rewarded video SDK for plain waterfall loading and reports its events through
 * the shared adapter notifications. startRequestAd parses the app key and placement and asks the
 * init manager to start the SDK. Only the init success callback registers the listener and loads
 * the placement, and startShowAd then plays it if it is ready. The placement in mPid is set in
 * startRequestAd and read by the load, readiness, show and cleanup calls.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ads.adapters.AbstractS2sAdapter;
import com.maticoo.sdk.ad.utils.error.Error;
import com.maticoo.sdk.ad.video.RewardedVideoAd;
import com.maticoo.sdk.ad.video.RewardedVideoListener;

import config.PlatConfig;
import config.AdPlatConfig;
import listener.AdListener;
import com.jh.utils.LogUtil;

public class MaticooVideoAdapter extends AbstractS2sAdapter {

    // 广告平台id
    public static final int ADPLAT_ID = 258;
    private static final String TAG = "------Maticoo Video ";
    /**
     * Placement id set in startRequestAd; isLoaded, startShowAd and onFinishClearCache all act on
     * whichever placement was parsed last.
     */
    private String mPid;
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
            // Reward and completion are reported together here; the SDK's completed callback below
            // is left empty.
            notifyVideoRewarded("");
            notifyVideoCompleted();
        }

        @Override
        public void onRewardedVideoAdCompleted(String s) {
        }

        @Override
        public void onRewardedVideoAdClosed(String s) {
            log("onRewardedVideoAdClosed ");
            // The close is reported on the main thread 150 ms after the SDK callback rather than
            // at once.
            new Handler(Looper.getMainLooper()) .postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyCloseVideoAd();
                }
            }, 150);


        }

    };

    public MaticooVideoAdapter(Context context, AdPlatConfig adzConfig, PlatConfig platConfig, AdListener listener) {
        super(context, adzConfig, platConfig, listener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    // 未加载广告返回false；已经成功加载广告，返回true
    @Override
    public boolean isLoaded() {
        return RewardedVideoAd.isReady(mPid);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        RewardedVideoAd.destroy(mPid);
    }

    // 广告请求方法,成功发起请求页返回true。
    @Override
    public boolean startRequestAd() {
        // ctx must be an Activity, as it is cast here.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        log("startRequestAd ");
        String appKey = "";
        String[] adids = adPlatConfig.adIdVals.split(",");
        // adIdVals must be "appKey,placementId"; a single field such as "k1" fails the request
        // before init is attempted.
        if (adids.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        appKey = adids[0];
        mPid = adids[1];
        // The load starts only on init success. A failed init is reported as a request failure.
        MaticooInitManager.getInstance().initSDK(ctx, appKey,new BaseInitManager.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object var) {
                loadVideo();
            }

            @Override
            public void onInitFail(Object var) {
                log("onInitFail " + var);
                notifyRequestAdFail("init fail " + var);
            }
        });
        // True means init was requested, not that an ad loaded; the outcome arrives through the
        // listener or onInitFail.
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {


                @Override
                public void run() {
                    // Checked on the UI thread at show time, so showing before the load completes
                    // does nothing.
                    if (isLoaded()) {
                        RewardedVideoAd.showAd(mPid);
                    }

                }
            });
        }
    }

    private void loadVideo() {
        log("loadVideo ");
        //设置监听
        RewardedVideoAd.setAdListener(mPid, mRewardedVideoListener);
        // Loads the placement with no bid id, as no bidding is involved.
        RewardedVideoAd.loadAd(mPid);
    }
}
