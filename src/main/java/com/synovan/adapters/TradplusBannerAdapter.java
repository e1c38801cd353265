/*
 * Loads and shows a TradPlus banner under two platform ids, with isBidding telling the bidding
 * mode apart. startRequestAd reads an app key and a pid from the config and starts SDK
 * initialization if needed. It then creates a TPBanner, attaches a listener and loads the pid. The
 * listener passes clicks, impressions and load results to the base class, and in bidding mode a
 * load reports the ad's ecpm as a price. startShowAd moves the loaded banner into the adapter's
 * view through addAdView, and onFinishClearCache takes it out and destroys it.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ads.adapters.BannerAdapterBase;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.banner.TPBanner;

/**
 * tradplus 横幅
 */
public class TradplusBannerAdapter extends BannerAdapterBase {

    public static final int ADPLAT_ID = 744;//平台id
    public static final int ADPLAT_C2S_ID = 284;//平台id

    private final static String TRADPLUS_ADX = "Adx";

    /**
     * Replaced on every startRequestAd; startShowAd and onFinishClearCache act on the latest one.
     */
    private TPBanner tpBanner;

    public TradplusBannerAdapter(ViewGroup rootGroup, Context context, config.AdConfig2 adzConfig, config.PlatConfig platConfig, listener.AdEventSink listener) {
        super(rootGroup, context, adzConfig, platConfig, listener);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The banner is removed from rootView before onDestroy is called on it.
        if (rootView != null && tpBanner != null){
            rootView.removeView(tpBanner);
            tpBanner.onDestroy();
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // For adIdVals "key1,pid1" the app key is "key1" and the pid is "pid1"; fewer than two
        // fields, or an empty one, fails the request.
        String[] arrays = adPlatConfig.adIdVals.split(",");
        if (arrays.length < 2) {
            return false;
        }

        String appkey = arrays[0];
        String pid = arrays[1];

        log("appkey : " + appkey);
        log("pid : " + pid);
        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(pid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing())
            return false;

        // When the SDK is not yet initialized, this call only starts initialization and fails this
        // request; a later request can load.
        if (!TradplusSdkManager.getInstance().isInit()){
            TradplusSdkManager.getInstance().initSDK(ctx, appkey, null);
            return false;
        }

        log("start load");



        // The banner is built with an Activity, so ctx must be one.
        tpBanner = new TPBanner((Activity) ctx);
        tpBanner.setAdListener(new BannerAdListener() {
            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
                log(" onAdClicked ");
                // 点击时调用
                notifyClickAd();
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                log(" onAdClosed ");
            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                log(" onAdImpression ");
                // 广告显示时调用
                notifyShowAd();
            }

            @Override
            public void onAdLoadFailed(TPAdError tpAdError) {
                String msg = " onAdLoadFailed 请求失败" +
                        " code:" + tpAdError.getErrorCode() +
                        " msg " + tpAdError.getErrorMsg();
                log(msg);

                notifyRequestAdFail(msg);
            }

            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo) {
                // A load callback without ad info counts as a failed load.
                if (tpAdInfo == null){
                    notifyRequestAdFail("");
                    return;
                }
                log(" onAdLoaded" + " adSourceName " + tpAdInfo.adSourceName +" adSourceId "+ tpAdInfo.adSourceId
                        + " ecpm " + tpAdInfo.ecpm + " isBiddingNetwork " + tpAdInfo.isBiddingNetwork + " networkType " + tpAdInfo.networkType);
                // In bidding mode the ecpm divided by 1000 becomes the price, so an ecpm of 2500
                // reports 2.5; zero or less is a failure.
                if (isBidding()){
                    double ecpm = com.common.common.utils.NumberUtils.toDouble(tpAdInfo.ecpm,0.0);
                    if (ecpm > 0){
                        notifyRequestAdSuccess(ecpm/1000.0);
                    }else {
                        notifyRequestAdFail("");
                    }
                }else {
                    // Without bidding, success is reported with no price.
                    notifyRequestAdSuccess();
                }
            }

            @Override
            public void onAdShowFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
                log(" onAdShowFailed ");
                // 广告展示出错调用
                notifyShowAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
            }

            @Override
            public void onBannerRefreshed() {
                log(" onBannerRefreshed ");
            }
        });

        log("isOpenAutoRefresh : " + tpBanner.isOpenAutoRefresh());

        tpBanner.loadAd(pid);

        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing())
            return;

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(" showBannerView");
                if (tpBanner != null) {
                    // A view can have only one parent, so the banner is detached from any earlier
                    // parent before addAdView adds it.
                    ViewGroup parent = (ViewGroup) tpBanner.getParent();
                    if (parent != null) {
                        parent.removeView(tpBanner);
                    }
                    addAdView(tpBanner);
                }
            }
        });
    }

    private void log(String msg){
        // The tag shows whether the adapter runs in bidding (C2S) mode or the plain banner mode.
        String platTag = isBidding() ? adPlatConfig.platId + "------Tradplus C2S Banner " : adPlatConfig.platId + "------Tradplus Banner ";
        com.jh.utils.LogUtil.LogDByDebug(platTag + msg);
    }
}
