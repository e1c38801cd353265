/*
 * Wraps a banner view from the com.self.api library as a banner adapter. startRequestAd parses the
 * configured ids, checks the activity and, for one api id, ApiSdkManager, then builds and loads
 * the view on the UI thread. bannerListener stores the returned view and reports success, or a
 * failure one second later, with isBack letting only the first outcome of each request through.
 * startShowAd later attaches the stored view, and onFinishClearCache destroys the banner and drops
 * the view.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import config.AdConfig2;
import config.PlatConfig;
import listener.AdEventSink;
import com.jh.utils.LogUtil;

/**
 * 介绍:封装AdvApi banner
*/

public class ApiBannerAdapter extends BannerAdapterBase {

    public static final int ADPLAT_ID = 0;
    /**
     * Replaced with a prefix holding the plat id once a request starts.
     */
    private String TAG = "AdvApi Banner ";
    private com.self.api.view.BannerView banner;
    private View loadView;
    /**
     * Set false at the start of each request and true by the first success or failure callback, so
     * later callbacks for the same request are ignored.
     */
    private boolean isBack;

    public ApiBannerAdapter(ViewGroup viewGroup, Context context, AdConfig2 adzConfig,
                            PlatConfig platConfig, AdEventSink adEventSink) {
        super(viewGroup,context, adzConfig, platConfig, adEventSink);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + msg);
    }

    @Override
    public boolean startRequestAd() {
        TAG = adPlatConfig.platId+"---Api Banner---";
        log("广告开始");
        String[] adIds = adPlatConfig.adIdVals.split(",");
        int platId = adPlatConfig.platId;
        // Ids above 10000 lose their last two digits before the special cases below are matched;
        // for example 52101 becomes 521.
        if(platId > 10000){
            platId = platId/100;
        }

        // For 521 the configured ids are ignored and both appid and pid become "1".
        if(521 == platId){
            adIds = new String[]{"1", "1"};
        }

        // For 528 and 532 the first configured id moves to the pid slot and appid becomes "1"; for
        // example "abc" yields appid "1" and pid "abc".
        if(528 == platId || 532 == platId){
            adIds = new String[]{"1", adIds[0]};
        }

        if (adIds.length < 1) {
            return false;
        }
        final String appid = adIds[0];
        String pid =  "";

        if(adIds.length >= 2)
            pid = adIds[1];

        log("appid : "+appid);
        log("pid : "+pid);
        // Both ids must be non-empty, so a single configured id leaves pid empty and the request
        // stops here.
        boolean canRequest = !TextUtils.isEmpty(appid) && !TextUtils.isEmpty(pid);

        if(!canRequest)
            return false;
        if(ctx == null || ((Activity) ctx).isFinishing()){
            return false;
        }

        // The second entry of the array returned for the reduced plat id selects the api passed to
        // the banner view.
        final int[] apiIds = ApiPlatIds.getApiIds(platId);
        final int apiId = apiIds[1];

        log("apiId : "+apiId);
        if(ctx == null || ((Activity) ctx).isFinishing()){
            return false;
        }

        final String finalPid = pid;
        isBack = false;

        // When apiId is 21, the request fails if ApiSdkManager refuses requests; it also fails
        // while the manager is uninitialized, after starting initialization so that a later
        // request can go ahead.
        if(apiId == 21){
            if(!ApiSdkManager.getInstance().canRequestAds()){
                return false;
            }
            if(!ApiSdkManager.getInstance().isInit()){
                ApiSdkManager.getInstance().initSDK(ctx, null, null);
                return false;
            }
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("loadAd");
                loadAd(apiId, finalPid, appid);
            }
        });

        // True only means the load was scheduled; the outcome arrives through bannerListener.
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if(ctx == null || ((Activity) ctx).isFinishing())
            return;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown if no view was stored, for example after a failed load or after
                // onFinishClearCache.
                if (loadView != null) {
                    addAdView(loadView);
                    notifyShowAd();
                }
            }
        });
    }


    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache banner ： "+ banner);
        if(banner != null){
            banner.onDestroy();
            banner =null;
        }

        if(loadView != null){
            loadView = null;
        }
    }


    /**
     * Creates a new banner on each call, with rotation off and the close button shown only when
     * the ad zone's closeBtn is 1, then loads it; results come back through bannerListener.
     */
    private void  loadAd(int apiId, String placementId, String appId) {
        banner = new com.self.api.view.BannerView(ctx, apiId, appId, placementId, bannerListener);

        banner.setRotate(false);

        boolean isClose = false;
        if(((AdConfig2) adzConfig).closeBtn == 1){
            isClose = true;
        }
        LogUtil.LogDByDebug("isClose : "+isClose);
        banner.showClose(isClose);

        banner.load();
    }

    com.self.api.utils.AdViewListener bannerListener = new com.self.api.utils.AdViewListener() {
        @Override
        public void onRecieveSuccess(View view, String creativeId, boolean canOnlineInstall) {
            log(" 请求成功  paramView : "+view);
            if(isBack){
                return;
            }
            setCanOnlineInstall(canOnlineInstall);
            setCreativeId(creativeId);
            isBack = true;
            loadView = view;
            notifyRequestAdSuccess();
        }

        @Override
        public void onDisplayed(View view) {
        }

        @Override
        public void onSpreadPrepareClosed() {
            log(" SpreadPrepareClosed");
        }

        @Override
        public void onClosedAd(View view) {
            log(" 关闭  ");
            notifyCloseAd();
        }

        @Override
        public void onClicked(View view) {
            log(" 点击  ");
            notifyClickAd();
        }

        @Override
        public void onRecieveFailed(View view, String msg) {
            log(" 请求失败 "+msg);
            if(isBack){
                return;
            }
            isBack = true;

            // The failure is reported with code -999 one second later, through a Handler bound to
            // the looper of the thread running this callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyRequestAdFail(-999,msg);
                }
            },1000);



        }

        @Override
        public void onCompleted(View view) {
            log(" onCompleted");
        }
    };


}
