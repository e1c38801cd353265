/*
 * Adapts a native ad SDK to the banner adapter base. startRequestAd reads an app key and a
 * placement id from the comma-separated config and initialises the SDK if needed; otherwise
 * loadBanner asks the SDK for one native ad. On load success the ad is kept in mNativeAd, and
 * renderBannerView builds a NativeBannerView from its headline, body, call to action and media.
 * The rendered view is cached in cacheBannerView before request success is reported. startShowAd
 * later adds that cached view on the UI thread, SDK click and display callbacks go to the base
 * notify methods, and onFinishClearCache detaches the view and destroys the ad.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.adapters.BannerAdapterBase;
import com.maticoo.sdk.ad.nativead.AdLoader;
import com.maticoo.sdk.ad.nativead.NativeAd;
import com.maticoo.sdk.ad.nativead.NativeAdListener;
import com.maticoo.sdk.ad.nativead.NativeAdOptions;
import com.maticoo.sdk.ad.nativead.view.MediaView;
import com.maticoo.sdk.ad.nativead.view.NativeAdView;
import com.maticoo.sdk.ad.utils.AdSize;
import com.maticoo.sdk.ad.utils.error.Error;
import com.maticoo.sdk.ad.video.VideoOptions;

import java.util.ArrayList;
import java.util.List;

import config.PlatConfig;
import config.AdConfig2;
import listener.AdEventSink;
import com.jh.utils.LogUtil;
import com.common.common.utils.DateUtil;
import com.jh.view.NativeBannerView;

/**
 * Maticoo-NativeBanner 广告
 */
public class MaticooNativeBanner extends BannerAdapterBase {
    //渠道ID
    public final static int ADPLAT_ID = 259;
    private final static String TAG = "------Maticoo NativeBanner ";
    /**
     * Ad returned by the last successful load; it is destroyed and cleared in onFinishClearCache.
     */
    private NativeAd mNativeAd;
    private NativeBannerView mNativeBannerView;
    /**
     * Rendered banner waiting to be shown. It is set in onRenderSuccess and added to the layout by
     * startShowAd, so it stays null until a render has succeeded.
     */
    private NativeBannerView cacheBannerView;

    public MaticooNativeBanner(ViewGroup rootView, Context ctx, AdConfig2 adzConfig, PlatConfig platConfig, AdEventSink listener) {
        super(rootView, ctx, adzConfig, platConfig, listener);
    }

    /**
     * Builds one request for the given placement id. The 100 by 56 ad size matches the media area
     * set later in renderBannerView, the required elements come from the init manager, and videos
     * start muted. Results arrive in mNativeAdListener rather than as a return value.
     */
    private void loadBanner(String pid) {
        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                .setAdSize(new AdSize(100, 56))
                .setRequiredElements(MaticooInitManager.getInstance().getElementList())
                .setLoadListener(mNativeAdListener).build();
        // 视频展示的配置项目
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        // Define ad loader
        AdLoader adLoader = new AdLoader.Builder(ctx, pid)
                .setNativeAdOptions(nativeAdOptions)
                .setVideoOptions(videoOptions)
                .build();
        // Load ad
        adLoader.loadAd();
    }

    private void log(String msg) {
        // Prefixing the platform id lets log lines from different adapters be told apart.
        String tag = adPlatConfig.platId + TAG;
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");

        // Detaches the banner from the host before dropping the reference, so the view does not
        // stay on screen.
        if (rootView != null && mNativeBannerView != null) {
            rootView.removeView(mNativeBannerView);
            mNativeBannerView = null;
        }
        if (mNativeAd != null) {
            // Releases the SDK resources held by the ad; nulling it afterwards keeps a second
            // clear call from destroying it twice.
            mNativeAd.destroy();
            mNativeAd = null;
        }
        if (cacheBannerView != null) {
            cacheBannerView = null;
        }
    }


    @Override
    public boolean startRequestAd() {
        // ctx is cast to Activity, so it must be an Activity; if that Activity is finishing, the
        // request is refused with false.
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return false;
        }
        log("startRequestAd ");
        // adIdVals is read as "appKey,placementId". For example, "k1,p9" gives appKey k1 and pid
        // p9, while a value with no comma yields one element and the request is rejected.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        String appKey = adIds[0];
        String pid = adIds[1];

        // When the SDK is not yet initialised, this call only starts initialisation and returns
        // false. A later startRequestAd call is needed to actually load, because no callback is
        // passed to resume the load.
        if (!MaticooInitManager.getInstance().isInit()) {
            MaticooInitManager.getInstance().initSDK(ctx, appKey, null);
            return false;
        } else {
            loadBanner(pid);
        }
        // true only means a load was started; the outcome is reported through mNativeAdListener.
        return true;
    }

    @Override
    public void startShowAd() {
        log( " startShowAd ");
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is added if no render has succeeded yet.
                if (cacheBannerView != null){
                    addAdView(cacheBannerView);
                }
            }
        });

    }

    /**
     * Bridges SDK callbacks to the base notify methods. Load results drive rendering, while
     * display and click events drive show and click reporting.
     */
    private NativeAdListener mNativeAdListener = new NativeAdListener() {
        @Override
        public void onAdClicked(String placementId) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdDisplayFailed(String placementId, Error error) {
            log("onAdDisplayFailed ");
            notifyShowAdError(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdDisplayed(String placementId) {
            log("onAdDisplayed ");
            notifyShowAd();
        }

        @Override
        public void onAdLoadFailed(String placementId, Error error) {
            // With a null error the failure is still reported, but with an empty message.
            String errMsg = "";
            if (error != null) {
                errMsg = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
            }
            log("onAdLoadFailed " + errMsg);
            notifyRequestAdFail(errMsg);
        }

        @Override
        public void onAdLoadSuccess(String placementId, NativeAd nativeAd) {
            // A success callback carrying a null ad is treated as a load failure.
            if (nativeAd != null) {
                mNativeAd = nativeAd;
                log("onAdLoadSuccess ");
                // Request success is not reported here; it waits until renderBannerView has
                // rendered the view.
                renderBannerView(nativeAd);
            } else {
                log("onAdLoadFailed ");
                notifyRequestAdFail("");
            }

        }

        @Override
        public void onAdClosed(String placementId) {

        }
    };

    /**
     * Wraps the ad in a NativeAdView and feeds its headline, body, call to action and media into a
     * NativeBannerView with a 100 by 56 dp media area. Request success or failure is reported only
     * from the render callback.
     */
    private void renderBannerView(NativeAd nativeAd) {
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
        NativeAdView adView = new NativeAdView(ctx);
        adView.setNativeAd(nativeAd);

        // Create the mediaView
        final MediaView mediaView = new MediaView(ctx);
        mediaView.setMediaContent(nativeAd.getMediaContent());

        // The text views are created empty. The builder receives both the text and the view, and
        // the same three views are later registered as click targets.
        final TextView titleTextView = new TextView(ctx);
        final TextView descriptionTextView = new TextView(ctx);
        final TextView callToActionTextView = new TextView(ctx);

        NativeBannerView.Builder builder = new NativeBannerView.Builder();
        NativeBannerView build = builder
                .setRenderType(1)
                .setNativeAdLayout(adView)                            // native root layout
                .setMediaView(mediaView)                              // media view
                .setTitle(nativeAd.getHeadline())                     // tittle
                .setTitleView(titleTextView)                          // tittle view
                .setDesc(nativeAd.getBody())                          // description
                .setDescView(descriptionTextView)                     // description view
                .setCtaText(nativeAd.getCallToAction())               // action text
                .setActionView(callToActionTextView)                  // action view
                .setMediaLayoutType(1)                                // media layout type
                .setMediaH(DateUtil.dip2px(ctx, 56f))             // the height of media layout
                .setMediaW(DateUtil.dip2px(ctx, 100f))            // the width of media layout
                .build(ctx);

        build.render(new NativeBannerView.RenderListener() {
            @Override
            public void onRenderSuccess(NativeBannerView nativeBannerView) {
                cacheBannerView = nativeBannerView;
                List<View> clickViews = new ArrayList<View>();
                clickViews.add(titleTextView);
                clickViews.add(descriptionTextView);
                clickViews.add(callToActionTextView);
                // Registers the rendered banner, the media view and the three text views with the
                // ad for interaction. This happens before success is reported, so the view is
                // already registered by the time startShowAd adds it.
                nativeAd.registerViewForInteraction(cacheBannerView, mediaView, clickViews);

                log("onRenderSuccess ");
                notifyRequestAdSuccess();
            }

            @Override
            public void onRenderFail(String s) {
                // The renderer's message is passed on as the failure reason.
                notifyRequestAdFail(s);
                log("onRenderFail " + s);
            }
        });
    }

}
