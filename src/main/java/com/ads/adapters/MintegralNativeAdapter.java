/*
 * Loads one Mintegral native ad and shows it in a NativeAdContainer. startRequestAd reads the app
 * id and unit id from the comma-separated adIdVals, and it only starts a load once the shared SDK
 * is initialised. loadNatGameAd creates an MBNativeHandler on the UI thread, and its listener
 * receives the result. onAdLoaded checks the first campaign, then downloads its image with Volley,
 * and reports request success only after the bitmap arrives and the container is built.
 * startShowAd renders that container and registers its layout with the handler, and closing it
 * tears down the container and any pending image request.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.common.common.UserApp;
import com.common.common.utils.DateUtil;
import com.jh.utils.LogUtil;
import com.jh.view.NativeAdContainer;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

import listener.AdStatsSink;
import com.synovan.adapters.MintegralInitManager;

/**
 * 类描述: Mintegral Native 广告初始化，请求，展示，监听
 */
public class MintegralNativeAdapter extends NativeAdapterBase {
    // Mintegral Native 平台ID
    public static final int ADPLAT_ID = 821;
    // Logcat 输出标示
    private static final String TAG = "------Mintegral Native ad ";
    /**
     * Positions in the comma-separated adIdVals string: for "a,b,c" the appId is "a", the appKey
     * is "b" and the unitId is "c", and fewer than ONLINE_CONFIG_SIZE parts aborts the request.
     */
    private static final int ONLINE_CONFIG_APPID = 0;
    private static final int ONLINE_CONFIG_APPKEY = 1;
    private static final int ONLINE_CONFIG_UNITID = 2;
    private static final int ONLINE_CONFIG_SIZE = 3;

    //广告容器模版类
    private NativeAdContainer natGameAdContainer = null;
    /**
     * The first campaign of the latest load. The image callback and startShowAd both read it and
     * bail out while it is null.
     */
    private Campaign campaign;
    private VolleySingleton mSingleton;
    /**
     * The pending image download, kept so onFinishClearCache can cancel it.
     */
    private ImageRequest mMediaRequest;
    /**
     * A new handler is created on every load. It supplies the creative id and later registers the
     * rendered layout for the campaign.
     */
    private MBNativeHandler mMBNativeHandler;


    public MintegralNativeAdapter(RelativeLayout rootView, Context ctx, config.PlatConfig2 config, config.PlatConfig platConfig, AdStatsSink adStatsSink) {
        // 构造父类
        super(rootView, ctx, config, platConfig, adStatsSink);
    }

    /**
     * Mintegral广告监听器类
     */
    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdFramesLoaded(List<Frame> frameList) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int adsourceType) {
            // 广告展示成功
            log("onLoggingImpression");
            // Show success is reported from the impression callback, not from a successful render.
            notifyShowAd();
        }

        /**
         * 广告加载失败的回调
         */
        @Override
        public void onAdLoadError(String message) {
            // 广告加载失败
            log("onAdLoadError: " + message);
            notifyRequestAdFail(-999, message);
        }

        @Override
        public void onAdLoaded(List<Campaign> campaignList, int bindID) {
            // 广告加载成功
            log("onAdLoaded");
            // An empty or null list counts as a failed request, with the same message as a
            // campaign that has no app name.
            if (campaignList == null || campaignList.isEmpty()) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }

            // Only the first campaign is used, which matches the ad_num of 1 set in loadNatGameAd.
            campaign = campaignList.get(0);
            if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }

            // An image URL is required because success is reported only after that image
            // downloads.
            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                notifyRequestAdFail(-999, "url is null");
                return;
            }

            String title = campaign.getAppName();
            String desc = campaign.getAppDesc();
            String confirm = campaign.getAdCall();

            // "look" is used only when the call-to-action is null; an empty string is kept as is.
            if (confirm == null) {
                confirm = "look";
            }


            if (mMBNativeHandler != null) {
                String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }

            // ctx must be an Activity, or this cast throws ClassCastException. If the activity is
            // finishing, the callback returns without reporting success or failure.
            if (ctx == null || ((Activity)ctx).isFinishing()) {
                return;
            }

            TextView titleView = new TextView(ctx);
            titleView.setText(title);

            TextView confirmView = new TextView(ctx);
            confirmView.setText(confirm);

            String finalDesc = desc;
            mSingleton = VolleySingleton.getInstance(UserApp.curApp());
            if (mSingleton == null) {
                notifyRequestAdFail(-999, "onRenderFail");
                return;
            }
            // The bitmap is decoded as RGB_565 and, with FIT_XY, scaled to 15% of the screen width
            // on both sides. For example, a 1080 px wide screen gives a 162x162 image.
            mMediaRequest = new ImageRequest(
                    campaign.getImageUrl(),
                    new Response.Listener<Bitmap>() {

                        @Override
                        public void onResponse(Bitmap response) {
                            log(" onResponse " + response);
                            // isTimeOut comes from the base class. A bitmap that arrives after the
                            // timeout, or after the campaign was cleared, is reported as a failure
                            // instead of a success.
                            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing() || response == null || campaign == null) {
                                notifyRequestAdFail(-999, " error ");
                                return;
                            }

                            ImageView imageViewAd = new ImageView(ctx);
                            imageViewAd.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageViewAd.setImageBitmap(response);

                            MBAdChoice adChoice = new MBAdChoice(ctx);
                            adChoice.setCampaign(campaign);

                            // The description is optional, so the builder receives a null view
                            // when the campaign has no text.
                            TextView descView = null;
                            if (!TextUtils.isEmpty(finalDesc)) {
                                descView = new TextView(ctx);
                                descView.setText(finalDesc);
                            }

                            RelativeLayout nativeAdLayout = new RelativeLayout(ctx);

                            // The container is stored for startShowAd to render, and its close
                            // button is added after a delay.
                            natGameAdContainer = new NativeAdContainer.NativeAdBuilder().setNativeAdLayout(nativeAdLayout)
                                    .setTitleView(titleView).setImageView(imageViewAd).setDescView(descView)
                                    .setActionView(confirmView).setDelayAddCloseButton(true).build();

                            // This is the point where request success is reported, so the title,
                            // image and action view are all present.
                            notifyRequestAdSuccess();
                        }

                    }, (int) (DateUtil.getScreenWidth(ctx) * 0.15), (int) (DateUtil.getScreenWidth(ctx) * 0.15), ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            log(" error " + error);
                            notifyRequestAdFail(-999, "onRenderFail");
                        }
                    }) {
                public String getBizName() {
                    return "";
                }
            };
            // The request runs asynchronously, and its result arrives in one of the two listeners
            // above.
            mSingleton.addToRequestQueue(mMediaRequest);

        }

        /**
         * 广告被点击的回调
         */
        @Override
        public void onAdClick(Campaign campaign) {
            // 广告被点击
            log("onAdClick");
            notifyClickAd();
        }
    };

    /**
     * Mintegral加载广告
     */
    private void loadNatGameAd(String unitID) {
        log("loadNatGameAd");

        ((Activity)ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The properties map comes from the SDK for this unit. It asks for one ad with
                // video allowed.
                Map<String, Object> properties = MBNativeHandler.getNativeProperties("", unitID);
                properties.put("ad_num", 1);// 当前广告源属性
                properties.put("videoSupport", true);// 是否支持视频

                mMBNativeHandler = new MBNativeHandler(properties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                // The outcome is delivered to mNativeAdListener, which reads mMBNativeHandler, so
                // the handler is assigned before load.
                mMBNativeHandler.load();
            }
        });
    }

    /**
     * 广告打印日志
     */
    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public void onFinishClearCache() {
        // Nothing is destroyed while the activity is finishing. Otherwise the work runs on the UI
        // thread because it touches views.
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (natGameAdContainer != null) {
                    natGameAdContainer.destory();
                }

                if (mMediaRequest != null) {
                    mMediaRequest.cancel();
                }
            }
        });
    }

    /**
     * 广告请求方法
     */
    @Override
    public boolean startRequestAd() {
        log(" 广告开始 ");
        String[] idVals = adPlatConfig.adIdVals.split(",");
        int idValsLength = idVals.length;
        // A string with fewer than three comma parts, such as "a,b", makes the request fail at
        // once.
        if (idValsLength < ONLINE_CONFIG_SIZE) {
            return false;
        }
        String appId = idVals[ONLINE_CONFIG_APPID];
        String appKey = idVals[ONLINE_CONFIG_APPKEY];
        String unitId = idVals[ONLINE_CONFIG_UNITID];
        log(" unitid: " + unitId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId) || ctx == null || ((Activity)ctx).isFinishing()) {
            return false;
        }

        // When the SDK is not ready, this call starts initialisation with the full adIdVals string
        // and fails the current request, so only a later request can load.
        if (!MintegralInitManager.getInstance().isInit()) {
            MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return false;
        } else {
            loadNatGameAd(unitId);
        }
        return true;
    }

    /**
     *广告展示方法
     */
    @Override
    public void startShowAd(final NativeAdContainer.AdShowView adShowView) {
        log(" startShowAd ");
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rendering waits until a load has fully finished: handler created, campaign kept
                // and container built from the downloaded image.
                if (mMBNativeHandler == null || campaign == null || natGameAdContainer == null) {
                    return;
                }
                natGameAdContainer.render((Activity)ctx, adShowView, new NativeAdContainer.RenderListener() {
                    @Override
                    public void onRenderSuccess(NativeAdContainer.NativeAdBuilder adBuilder) {
                        // The layout is registered only after a successful render, so the handler
                        // tracks the view that is actually on screen.
                        mMBNativeHandler.registerView(natGameAdContainer.builder.getNativeAdLayout(), campaign);
                    }

                    @Override
                    public void onRenderFailure() {
                        log(" onRenderFailure ");
                        notifyShowAdError(-999, " onRenderFailure ");
                    }

                    @Override
                    public void close() {
                        log(" close ");
                        // Resources are cleared before the close is reported, which also cancels
                        // any image still downloading.
                        onFinishClearCache();
                        notifyCloseAd();
                    }
                }, rootView);
            }
        });
    }
}
