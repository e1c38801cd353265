/*
 * Wraps the Unity Ads banner for waterfall loading and adds the loaded view to the adapter's
 * container. startRequestAd reads the app id and placement and starts SDK init if it is needed.
 * Once the SDK is ready, it creates a 320 by 50 BannerView and loads it instead. The listener
 * keeps the loaded view, and startShowAd adds that view on the UI thread. onFinishClearCache
 * detaches the listener and destroys the view.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import com.ads.adapters.BannerAdapterBase;
import com.jh.utils.LogUtil;

import config.AdConfig2;
import config.PlatConfig;
import listener.AdEventSink;

public class UnityBannerAdapter extends BannerAdapterBase {
    // 广告平台id
    public static final int ADPLAT_ID = 642;
    private String placementId=null;

    /**
     * Shared by every BannerView this adapter creates; its load callback is what makes a view
     * ready to show.
     */
    private BannerView.IListener mUnityBannerListener=new BannerView.Listener() {
        @Override
        public void onBannerLoaded(BannerView bannerView) {
            if(bannerView==null){
                return;
            }
            log("onUnityBannerLoaded 请求成功:");
            // The view handed back by the SDK is kept for startShowAd to add.
            loadAdView = bannerView;
            notifyRequestAdSuccess();
        }

        @Override
        public void onBannerClick(BannerView bannerView) {
            log("onUnityBannerClick :");
            notifyClickAd();
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            log("onUnityBannerUnloaded :");
            notifyRequestAdFail(bannerErrorInfo.errorMessage);
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
            log("onBannerLeftApplication :");
            // Leaving the app is reported as a click as well.
            notifyClickAd();
        }

        @Override
        public void onBannerShown(BannerView bannerView) {
            log("onBannerShown :");
            notifyShowAd();
        }
    };
    private BannerView mBannerView;
    /**
     * Set only on load success; while it is null, startShowAd has nothing to add.
     */
    private BannerView loadAdView;


    // banner广告 构造方法
    public UnityBannerAdapter(ViewGroup parentView, Context context, AdConfig2 adzConfig, PlatConfig platConfig, AdEventSink listener) {
        super(parentView, context, adzConfig, platConfig, listener);
    }

    private void log(String text) {
        String logtext = adPlatConfig.platId + "------Unity Banner " + text;
        LogUtil.LogDByDebug(logtext);
    }

    // 清除缓存时会调用此方法，做资源释放
    @Override
    public void onFinishClearCache() {
        // 移除监听
        if (mBannerView != null) {
            // Removes the listener and destroys the view, and both references are then dropped, so
            // startShowAd has nothing to add until the next load.
            mBannerView.setListener(null);
            mBannerView.destroy();
            mBannerView = null;
        }
        if(loadAdView!=null) {
            loadAdView = null;
        }
    }

    // 广告请求方法
    @Override
    public boolean startRequestAd() {
        //初始化平台
        String appid = null;
        String[] adids = adPlatConfig.adIdVals.split(",");
        // adIdVals must be "appId,placementId"; for "g1,b2" the app id is g1 and the placement is
        // b2.
        if (adids.length >= 2) {
            appid = adids[0];
            placementId = adids[1];
            UnityInitManager unityInitManager = UnityInitManager.getInstance();
            boolean isInit = unityInitManager.isInit();
            // If the SDK is not ready, init is started with no callback and the request fails; a
            // later call after init does the load.
            if (!isInit) {
                unityInitManager.initSDK(ctx, appid, null);
                return false;
            }else {
                log("广告开始请求 placementId:" + placementId);
                // ctx must be an Activity here, as the view is built from it.
                mBannerView = new BannerView((Activity)ctx, placementId, new UnityBannerSize(320, 50));
                mBannerView.setListener(mUnityBannerListener);
                mBannerView.load();
            }
            // True means a load was started; the result comes through the listener.
            return true;
        } else {
            return false;
        }
    }
    // 展示广告时调用
    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadAdView != null) {
                        addAdView(loadAdView);
                    }
                }
            });
        }
    }
}
