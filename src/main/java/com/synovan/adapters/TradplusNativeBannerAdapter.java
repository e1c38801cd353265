/*
 * Loads a TradPlus native ad and renders it as a banner, in normal mode or in client-side bidding
 * mode (isBidding). startRequestAd validates the ids and makes sure the SDK is initialized. It
 * then turns off auto-load, creates a TPNative with a listener that reports success (with a price
 * when bidding) or failure, and loads. startShowAd renders on the UI thread: it takes the loaded
 * native ad's assets and builds a NativeBannerView. When that view renders, TradPlus shows the ad
 * into a new layout that uses it, and the layout is added to the banner container.
 * onFinishClearCache destroys the native object and detaches that layout.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ads.adapters.BannerAdapterBase;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.mgr.nativead.TPCustomNativeAd;
import com.tradplus.ads.open.nativead.NativeAdListener;
import com.tradplus.ads.open.nativead.TPNative;
import com.tradplus.ads.open.nativead.TPNativeAdRender;

import config.PlatConfig;
import config.AdConfig2;
import com.common.common.utils.NumberUtils;
import listener.AdEventSink;
import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;

public class TradplusNativeBannerAdapter extends BannerAdapterBase {
    public static final int ADPLAT_ID = 885;
    public static final int ADPLAT_C2S_ID = 891;
    private static final String TRADPLUS_ADX = "Adx";
    private TPNative tpNative;
    /**
     * Created on each successful render and detached in onFinishClearCache.
     */
    private RelativeLayout bannerLayout = null;

    public TradplusNativeBannerAdapter(ViewGroup parentContainer, Context context, AdConfig2 adzConfig, PlatConfig platConfig, AdEventSink listener) {
        super(parentContainer, context, adzConfig, platConfig, listener);
    }

    private void log(String msg) {
        // The log tag marks bidding and non-bidding instances apart.
        String tag = isBidding() ? adPlatConfig.platId + "------Tradplus C2S NativeBanner " : adPlatConfig.platId + "------Tradplus NativeBanner ";
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (tpNative != null) {
            tpNative.onDestroy();
        }
        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
            if (bannerLayout.getParent() != null) {
                ((ViewGroup) bannerLayout.getParent()).removeView(bannerLayout);
            }
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] adIds = adPlatConfig.adIdVals.split(",");
        // adIdVals is read as "appKey,placementId".
        if (adIds.length < 2) return false;
        String pid_key = adIds[0];
        String pid = adIds[1];
        log("appkey : " + pid_key);
        log("pid : " + pid);
        if (TextUtils.isEmpty(pid_key) || TextUtils.isEmpty(pid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // When the SDK is not initialized, this call only starts init and reports no request. A
        // later call can load.
        if (!TradplusSdkManager.getInstance().isInit()) {
            TradplusSdkManager.getInstance().initSDK(ctx, pid_key, null);
            return false;
        }
        log("start load");
        // Auto-load is turned off for this placement before the TPNative is created, so loading
        // happens only through the explicit loadAd below.
        TradplusSdkManager.getInstance().closeAutoLoad(pid);
        tpNative = new TPNative((Activity) ctx, pid);
        tpNative.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo, TPBaseAd tpBaseAd) {
                if (tpAdInfo == null) {
                    notifyRequestAdFail("");
                    return;
                }
                log(" onAdLoaded adSourceName " + tpAdInfo.adSourceName + " adSourceId " + tpAdInfo.adSourceId + " ecpm " + tpAdInfo.ecpm + " isBiddingNetwork " + tpAdInfo.isBiddingNetwork + " networkType " + tpAdInfo.networkType);
                if (isBidding()) {
                    // ecpm is parsed with 0.0 as the fallback and divided by 1000. For example,
                    // ecpm "2.5" becomes 0.0025. A zero, negative or unparseable value is reported
                    // as a failure.
                    double price = NumberUtils.toDouble(tpAdInfo.ecpm, 0.0);
                    if (price > 0) {
                        notifyRequestAdSuccess(price / 1000);
                    } else notifyRequestAdFail("");
                } else {
                    // Outside bidding, any load counts as success and the price is ignored.
                    notifyRequestAdSuccess();
                }
            }

            @Override
            public void onAdShowFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
                log(" onAdShowFailed " + tpAdError.getErrorMsg());
                notifyShowAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                log(" onAdImpression ");
                notifyShowAd();
            }

            @Override
            public void onAdLoadFailed(TPAdError tpAdError) {
                String err = " onAdLoadFailed 请求失败 code:" + tpAdError.getErrorCode() + " msg " + tpAdError.getErrorMsg();
                log(err);
                notifyRequestAdFail(err);
            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
                log(" onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdVideoStart(TPAdInfo tpAdInfo) {
                log(" onAdVideoStart ");
            }

            @Override
            public void onAdVideoEnd(TPAdInfo tpAdInfo) {
                log(" onAdVideoEnd ");
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                log(" onAdClosed ");
            }
        });
        tpNative.loadAd();
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) return;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderBannerView();
            }
        });
    }

    private void renderBannerView() {
        log(" renderBannerView");
        // Each missing piece (native object, custom ad, base ad, ad view) aborts rendering without
        // any notification.
        if (tpNative == null) return;
        TPCustomNativeAd tpCustomNativeAd = tpNative.getNativeAd();
        log("tpNative getNativeAd " + tpCustomNativeAd);
        if (tpCustomNativeAd == null) return;
        TPBaseAd tpBaseAd = tpCustomNativeAd.getNativeAd();
        log("tpCustomNativeAd getNativeAd " + tpBaseAd);
        if (tpBaseAd == null) return;
        log("tpBaseAd getNativeAdType " + tpBaseAd.getNativeAdType());
        TPNativeAdView tpNativeAdView = tpCustomNativeAd.getNativeAdView();
        log("tpCustomNativeAd getNativeAdView " + tpNativeAdView);
        if (tpNativeAdView == null) return;
        // These asset reads only feed the log. The builder below calls the getters again.
        String title = tpNativeAdView.getTitle();
        log("getTitle " + title);
        String subTitle = tpNativeAdView.getSubTitle();
        log("getSubTitle " + subTitle);
        String callToAction = tpNativeAdView.getCallToAction();
        log("getCallToAction " + callToAction);
        log("getMediaView " + tpNativeAdView.getMediaView());
        log("getMainImage " + tpNativeAdView.getMainImage());
        String mainImageUrl = tpNativeAdView.getMainImageUrl();
        log("getMainImageUrl " + mainImageUrl);
        String adChoiceUrl = tpNativeAdView.getAdChoiceUrl();
        log("getAdChoiceUrl " + adChoiceUrl);
        log("getAdChoiceImage " + tpNativeAdView.getAdChoiceImage());
        log("getAdChoiceView " + tpNativeAdView.getAdChoiceView());
        log("getAspectRatio " + tpNativeAdView.getAspectRatio());
        // adLayout is the layout given to the builder as the native ad layout.
        RelativeLayout adLayout = new RelativeLayout(ctx);
        // Render type, media layout type, fix type and ratio are fixed constants passed to the
        // builder as they stand.
        NativeBannerView view = new NativeBannerView.Builder()
                .setRenderType(1)
                .setNativeAdLayout(adLayout)
                .setMediaView(tpNativeAdView.getMediaView())
                .setTitle(tpNativeAdView.getTitle())
                .setDesc(tpNativeAdView.getSubTitle())
                .setCtaText(tpNativeAdView.getCallToAction())
                .setMediaLayoutType(3)
                .setFixType(1)
                .setRatio(1.9138756f)
                .build(ctx);
        view.render(new NativeBannerView.RenderListener() {
            @Override
            public void onRenderSuccess(final NativeBannerView bannerView) {
                log("onRenderSuccess");
                // A fresh container is created per successful render for TradPlus to show the ad
                // into.
                bannerLayout = new RelativeLayout(ctx);
                tpCustomNativeAd.showAd(bannerLayout, new TPNativeAdRender() {
                    @Override
                    public ViewGroup createAdLayoutView() {
                        log("createAdLayoutView");
                        // The media view is added to the click views, and the rendered view's
                        // title, description and call-to-action views are registered. The rendered
                        // view itself is returned as the ad layout.
                        getClickViews().add(tpNativeAdView.getMediaView());
                        setTitleView(bannerView.getTitleView(), true);
                        setSubTitleView(bannerView.getDescView(), true);
                        setCallToActionView(bannerView.getCallToActionView(), true);
                        return bannerView;
                    }
                }, "");
                log("addAdView");
                // The container is added after showAd has been given it.
                addAdView(bannerLayout);
            }

            @Override
            public void onRenderFail(String err) {
            }
        });
    }
}
