/*
 * Adapts a Mintegral banner to the shared banner adapter base. startRequestAd reads the app id and
 * placement id from the configured id string. If the Mintegral SDK is already initialized, it
 * builds and loads an MBBannerView on the UI thread; otherwise it starts initialization and
 * reports that no request began. SDK callbacks on bannerAdListener become the base class's notify*
 * events. startShowAd attaches the loaded view, and onFinishClearCache detaches and releases it,
 * so mMBBannerView is the state all of these share.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.common.common.ConfigCenter;
import com.common.common.UserAppHelper;
import com.common.common.utils.DateUtil;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;
import com.synovan.adapters.MintegralInitManager;

public class MintegralBannerAdapter extends BannerAdapterBase {

    /**
     * log() replaces this initial value with the configured platform id before each message, so it
     * always shows the platform id of the last instance that logged.
     */
    private static String TAG = "661------Mintegral Banner ";
    /**
     * Created by loadAd and attached by startShowAd. onFinishClearCache sets it back to null, and
     * the listener callbacks check it for null before use.
     */
    private MBBannerView mMBBannerView;
    public static final int ADPLAT_ID = 661;

    public MintegralBannerAdapter(ViewGroup viewGroup, Context context, config.AdConfig2 adConfig,
                                  config.PlatConfig platConfig, listener.AdEventSink eventSink) {
        super(viewGroup, context, adConfig, platConfig, eventSink);
    }

    /**
     * Runs on the UI thread because it creates and configures a View. ctx is cast to Activity, so
     * this adapter needs an Activity context.
     */
    private void loadAd(String mPlacementId) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A square screen counts as portrait, because the check is strictly width greater
                // than height.
                boolean isLandscape = DateUtil.getScreenWidth(UserAppHelper.getApplication()) > DateUtil.getScreenHeight(UserAppHelper.getApplication());
                RelativeLayout.LayoutParams layoutParams;

                mMBBannerView = new MBBannerView(ctx);
                // Landscape gets a fixed 320x50 dp box. Portrait spans the full parent width at 56
                // dp tall.
                if (isLandscape) {
                    // 横屏
                    layoutParams = new RelativeLayout.LayoutParams(
                            DateUtil.dpToPx(UserAppHelper.getApplication(),320), DateUtil.dpToPx(UserAppHelper.getApplication(),50));
                } else {
                    // 竖版
                    layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, DateUtil.dpToPx(UserAppHelper.getApplication(),56));
                }

                // -1 is the value RelativeLayout uses for TRUE, which centers the banner in its
                // parent.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                mMBBannerView.setLayoutParams(layoutParams);


                // The SDK size follows the same orientation split. Landscape passes 320 and 50
                // directly, and portrait passes the screen width and 56 dp converted to pixels.
                if (isLandscape) {
                    // 横屏
                    mMBBannerView.init(new BannerSize(4, 320, 50), "", mPlacementId);
                } else {
                    mMBBannerView.init(new BannerSize(5, ConfigCenter.getScreenWidth(UserAppHelper.getApplication()), DateUtil.dpToPx(UserAppHelper.getApplication(),56)), "", mPlacementId);
                }
                // 设置不显示关闭按钮
                mMBBannerView.setAllowShowCloseBtn(false);
                // 设置不轮播
                mMBBannerView.setRefreshTime(0);
                // The listener is attached before load() so the load result is delivered to
                // bannerAdListener.
                mMBBannerView.setBannerAdListener(bannerAdListener);
                mMBBannerView.load();
            }
        });
    }

    private void log(String log) {
        TAG = this.adPlatConfig.platId + "------Mintegral Banner ";
        LogUtil.LogDByDebug(TAG + log);
    }

    @Override
    public boolean startRequestAd() {
        String mPlacementId = "";

        // adIdVals is expected as "appId,appKey,placementId". For "a,b,c" the placement is "c".
        // With "a,b," the trailing empty field is dropped by split, which leaves two parts, so the
        // method returns false.
        String[] strings = adPlatConfig.adIdVals.split(",");
        if (strings.length < 3) {
            return false;
        }

        String appId = strings[0];
        String appKey = strings[1];
        mPlacementId = strings[2];
        log(" unitid: " + mPlacementId);
        // ctx must be a live Activity. A finishing Activity makes the request return false without
        // touching the SDK.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(mPlacementId)
                && ctx != null && !((Activity) ctx).isFinishing()) {
            if (MintegralInitManager.getInstance().isInit()) {
                loadAd(mPlacementId);
                return true;
            } else {
                // Initialization gets the whole adIdVals string. The method returns false, so this
                // call counts as not started, and a later call made after initialization finishes
                // will load.
                MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
                return false;
            }
        }

        return false;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        // Adds the view only if loadAd has created it and onFinishClearCache has not cleared it
        // since.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mMBBannerView != null){
                        addAdView(mMBBannerView);
                    }
                }
            });
        }
    }

    BannerAdListener bannerAdListener = new BannerAdListener() {
        @Override
        public void closeFullScreen(MBridgeIds mBridgeIds) {
            log( "id: " + mBridgeIds + " ==showFullScreen==");
        }

        // 请求失败
        @Override
        public void onLoadFailed(MBridgeIds mBridgeIds, final String msg) {
            String log = "id: " + mBridgeIds + " onAdLoadFailed 请求失败  msg:" + msg;
            log(log);
            // Every load failure is reported with the fixed code -999 and the SDK's message.
            notifyRequestAdFail(-999, msg);
        }

        // 请求成功
        @Override
        public void onLoadSuccessed(MBridgeIds mBridgeIds) {
            // A success that arrives after onFinishClearCache released the view is ignored.
            if (mMBBannerView == null){
                return;
            }

            log("id: " + mBridgeIds + " onAdLoadSuccess 请求成功");
            // The SDK request id is stored as the creative id before success is reported, so
            // listeners of the success event can read it.
            String creativeId = mMBBannerView.getRequestId();
            log("creativeId:"+creativeId);
            setCreativeId(creativeId);

            notifyRequestAdSuccess();
        }

        @Override
        public void onLogImpression(MBridgeIds mBridgeIds) {
            log(  "id: " + mBridgeIds + " ==onLogImpression==");
            // The SDK's impression callback is the point at which the ad counts as shown. The
            // full-screen and leave-app callbacks only log.
            notifyShowAd();
        }

        @Override
        public void onClick(MBridgeIds mBridgeIds) {
            log(  "id: " + mBridgeIds +" onAdClicked 点击广告");
            notifyClickAd();
        }

        @Override
        public void showFullScreen(MBridgeIds mBridgeIds) {
            log(  "id: "+ mBridgeIds + " ==showFullScreen==");
        }

        @Override
        public void onLeaveApp(MBridgeIds mBridgeIds) {
            log( "id: " + mBridgeIds + " ==onLeaveApp==");
        }

        @Override
        public void onCloseBanner(MBridgeIds mBridgeIds) {
            log( "id: " + mBridgeIds + " onAdDismissed 关闭广告");
            notifyCloseAd();
        }
    };

    /**
     * The pause and resume lifecycle events are forwarded only while a banner view exists.
     */
    @Override
    public void onPause() {
        if (mMBBannerView != null) {
            mMBBannerView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mMBBannerView != null) {
            mMBBannerView.onResume();
        }
    }

    /**
     * The view is removed from rootView before it is released. Detaching the listener keeps
     * callbacks from arriving after release, and setting the field to null turns a later
     * startShowAd into a no-op.
     */
    @Override
    public void onFinishClearCache() {
        if (rootView != null && mMBBannerView != null) {
            rootView.removeView(mMBBannerView);
        }

        if (mMBBannerView != null) {
            mMBBannerView.setBannerAdListener(null);
            mMBBannerView.release();
            mMBBannerView = null;
        }
    }
}
