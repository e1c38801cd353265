/*
 * Wraps the Inneractive rewarded full-screen ad behind the notify callbacks of AbstractS2sAdapter.
 * startRequestAd reads "appkey,pid" from adIdVals and waits for FyberInitManager to finish init.
 * It then builds a new ad spot with a full-screen unit controller and requests an ad, and
 * requestListener reports the result. startShowAd runs on the UI thread, attaches the event,
 * reward and video content listeners to the selected controller, and shows it. mRewardedSpot and
 * isAdImpression are shared by the request, show and callback paths, and the flag is cleared on
 * each request and each show so that only the first impression of a showing is reported.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import config.AdPlatConfig;
import config.PlatConfig;
import listener.AdListener;
import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveMediationName;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;
import com.jh.utils.LogUtil;
import com.synovan.adapters.BaseInitManager;

public class FyberVideoAdapter extends AbstractS2sAdapter {

    public FyberVideoAdapter(Context ctx, AdPlatConfig adzConfig, PlatConfig platConfig, AdListener listener) {
        super(ctx, adzConfig, platConfig, listener);
    }

    /**
     * Current ad spot. startRequestAd replaces it after each successful init, and
     * onFinishClearCache destroys it and sets it to null, so isLoaded and startShowAd must check
     * it for null as well as readiness.
     */
    private InneractiveAdSpot mRewardedSpot;

    // 平台标识
    public static final int ADPLAT_ID = 678;
    /**
     * Platform id whose requests get a floor price; startRequestAd shortens long platIds before
     * comparing them with this value.
     */
    public static final int ADPLAT_ID2 = 481;
    /**
     * Stops a showing from reporting its start more than once, because both onAdImpression
     * overloads end in the one that checks and sets this flag.
     */
    private boolean isAdImpression;

    private void log(String s){
        LogUtil.LogDByDebug(this.adPlatConfig.platId + "------Fyber Video " + s);
    }

    @Override
    public boolean isLoaded() {
        // Reports true only when a spot exists and the SDK says it is ready; a spot that is still
        // loading or has been cleared gives false.
        if(mRewardedSpot != null && mRewardedSpot.isReady()){
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Destroying the spot and nulling the field makes isLoaded return false, and startShowAd
        // only logs, until a new request completes.
        if(mRewardedSpot != null){
            mRewardedSpot.destroy();
            mRewardedSpot = null;
        }
    }

    @Override
    public void onPause() {
        log("onPause");
    }

    @Override
    public void onResume() {
        log("onResume");
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log(" startRequestAd 广告开始");
        // For example, "k1,p1" gives appkey "k1" and pid "p1"; a string with no comma gives one
        // part and returns false before init starts. Any parts after the second are ignored here.
        String adConfig[] = this.adPlatConfig.adIdVals.split(",");

        if (adConfig.length < 2) {
            return false;
        }
        final String appkey = adConfig[0];
        final String pid = adConfig[1];

        log("pid : " + pid);

        // Empty parts still count toward the length check, so ",p1" passes that check but is
        // rejected here because appkey is empty.
        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(pid)) {
            return false;
        }

        // The full adIdVals string goes to the init manager. Init failure is reported as a
        // request failure.
        FyberInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new BaseInitManager.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object var) {

                log("start request");

                // 创建ad spot
                if(mRewardedSpot != null) {
                    // The old spot is destroyed before it is replaced, and requestListener ignores
                    // callbacks from any spot that is no longer mRewardedSpot.
                    mRewardedSpot.destroy();
                }

                // Cleared for each new load so that the next impression is reported.
                isAdImpression = false;

                mRewardedSpot = InneractiveAdSpotManager.get().createSpot();
                //设置媒介信息名字
                mRewardedSpot.setMediationName(InneractiveMediationName.OTHER);

                // startShowAd casts the selected unit controller to this type, so the spot must
                // carry a full-screen controller.
                InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
                mRewardedSpot.addUnitController(controller);

                InneractiveAdRequest request = new InneractiveAdRequest(pid);
                //平台ID不小于10000时取前三位，481平台设置底价
                int adPlatId = adPlatConfig.platId;
                // Integer division drops the last two digits: platId 48105 becomes 481 and gets
                // the floor price, 481 stays 481, and 67801 becomes 678 and gets no floor price.
                if (adPlatId >= 10000) {
                    adPlatId = adPlatId / 100;
                }
                if (adPlatId == ADPLAT_ID2) {
                    log("setFloorPrice");
                    // The configured price is scaled by 1000 before it is passed on; for example,
                    // a price of 0.5 sends a floor of 500.0.
                    request.setFloorPrice(adPlatConfig.price * 1000.0);
                }

                // The listener is set before requestAd so that the load result reaches
                // requestListener.
                mRewardedSpot.setRequestListener(requestListener);
                mRewardedSpot.requestAd(request);
            }

            @Override
            public void onInitFail(Object var) {
                log("onInitFail " + var);
                // Init failure is reported with the fixed code -999 and no ad spot is created.
                notifyRequestAdFail(-999, "init fail " + var);
            }
        });
        // True only means the parameters were valid and init was started; success or failure
        // arrives later through the notify calls.
        return true;
    }

    @Override
    public void startShowAd() {
        // ctx is cast to Activity both for the UI thread and for show, so this adapter needs an
        // Activity context.
        log("showAd");

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isAdImpression = false;
                if (mRewardedSpot != null && mRewardedSpot.isReady()) {

                    // Listeners and a new video content controller are attached at show time on
                    // each call, not when the ad is requested.
                    InneractiveFullscreenUnitController controller = (InneractiveFullscreenUnitController) mRewardedSpot.getSelectedUnitController();
                    controller.setEventsListener(eventsListener);
                    controller.setRewardedListener(rewardedListener);

                    InneractiveFullscreenVideoContentController videoContentController = new InneractiveFullscreenVideoContentController();
                    videoContentController.setEventsListener(contentListener);
                    controller.addContentController(videoContentController);

                    controller.show((Activity) ctx);
                } else {
                    // When the spot is not ready, nothing is notified, so the caller receives no
                    // close or error.
                    log( "The video ad is not ready yet.");
                }
            }
        });
    }

    /**
     * Player errors end the showing through notifyCloseVideoAd. Progress and completion are only
     * logged, because the reward comes from rewardedListener.
     */
    private VideoContentListener contentListener = new VideoContentListener() {
        @Override
        public void onProgress(int totalDuration, int currentPosition) {}

        @Override
        public void onCompleted() {
            log("onCompleted");
        }

        @Override
        public void onPlayerError() {
            log("onPlayerError");
            notifyCloseVideoAd();
        }
    };

    private InneractiveFullscreenAdEventsListenerWithImpressionData eventsListener = new InneractiveFullscreenAdEventsListenerWithImpressionData() {

        @Override
        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
            log("onAdImpression");
            // Calling the data overload with null sends both paths through the same isAdImpression
            // check.
            onAdImpression(inneractiveAdSpot, null);
        }

        @Override
        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot, ImpressionData impressionData) {
            log("onAdImpression with impressionData");
            // If the SDK fires both overloads for one showing, only the first one notifies the
            // video start.
            if (isAdImpression) {
                return;
            }
            isAdImpression = true;
            // A creative id is recorded only when impression data is present; the overload without
            // data skips this step.
            if (impressionData != null) {
                String creativeId = impressionData.getCreativeId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
            notifyVideoStarted();
        }

        @Override
        public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
            log("onAdClicked");
            notifyClickAd();
        }


        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {}


        @Override
        public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
            log("onAdDismissed");
            notifyCloseVideoAd();
        }


        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {}

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
            //When an error occurs while the ad is being displayed
            log("onAdEnteredErrorState");
            // A display error is reported as a show error and then also closes the ad, so the
            // caller sees both events.
            notifyShowAdError(-999, adDisplayError.getMessage());
            notifyCloseVideoAd();
        }
    };

    private InneractiveFullScreenAdRewardedListener rewardedListener = new InneractiveFullScreenAdRewardedListener() {
        @Override
        public void onAdRewarded(InneractiveAdSpot inneractiveAdSpot) {

            log("onAdRewarded");

            // Completion is notified first, then the reward with an empty string, both from the
            // single reward callback.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }
    };

    private InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {
        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {

            // Drops results from a spot that has since been replaced or destroyed, so a late
            // success cannot mark the current request as loaded.
            if (inneractiveAdSpot != mRewardedSpot) {
                return;
            }

            log(  "onInneractiveSuccessfulAdRequest");

            notifyRequestAdSuccess();
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {

            log( "onInneractiveFailedAdRequest:" + inneractiveErrorCode);

            // Every branch does the same thing: it reports the error code's ordinal as the code
            // and its name as the message.
            if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_ERROR) {
                notifyRequestAdFail(inneractiveErrorCode.ordinal(), inneractiveErrorCode.toString());
            } else if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_TIMEOUT) {
                notifyRequestAdFail(inneractiveErrorCode.ordinal(), inneractiveErrorCode.toString());
            } else if (inneractiveErrorCode == InneractiveErrorCode.NO_FILL) {
                notifyRequestAdFail(inneractiveErrorCode.ordinal(), inneractiveErrorCode.toString());
            } else {
                notifyRequestAdFail(inneractiveErrorCode.ordinal(), inneractiveErrorCode.toString());
            }
        }
    };

}
