/*
 * Runs a server-to-server bid for a Vungle native ad and renders the won ad as a small banner.
 * preLoadBid reads the app and placement IDs from config, briefly waits for a Vungle bidding token
 * and builds the bid request. onBidResult stores the returned markup, which startRequestAd passes
 * to NativeAd.load. The native listener turns load, click, impression and failure events into
 * base-class notifications, and startShowAd renders the ad's title, body and call-to-action into a
 * FrameLayout on the UI thread. onFinishClearCache removes that layout and unregisters the ad.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.vungle.ads.BaseAd;
import com.vungle.ads.BidTokenCallback;
import com.vungle.ads.NativeAd;
import com.vungle.ads.NativeAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.ui.view.MediaView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import config.AdConfig2;
import config.PlatConfig;
import listener.AdEventSink;
import bidding.BidRequest;
import bidding.BidResult;
import com.common.common.UserAppHelper;
import com.common.common.utils.DateUtil;
import com.common.common.utils.NumberUtils;
import com.jh.utils.LogUtil;
import com.jh.view.NativeRenderView;

public class VungleNativeBannerAdapter2 extends BannerAdapterBase {
    public static final int ADPLAT_S2S_ID = 195;
    private static final String TAG = "------Vungle S2S Native Banner ";
    /**
     * Second config field, read by startRequestAd when it builds the NativeAd.
     */
    private String placementId = null;
    /**
     * Kept for the win and loss URLs in receiveBidResult; while it is null, the outcome is not
     * forwarded.
     */
    private BidResult resultBidder;
    /**
     * Made anew on each render; it is the only view registered as clickable and the one
     * onFinishClearCache removes from rootView.
     */
    private FrameLayout mBannerLayout;
    private NativeAd mNativeAd;
    /**
     * Written by the token callback and read after the latch; reset before each request so a token
     * from an earlier round is not reused.
     */
    private String token;
    /**
     * Bid payload from onBidResult, passed as markup to NativeAd.load.
     */
    private String adMarkup;

    public VungleNativeBannerAdapter2(ViewGroup viewGroup, Context context, AdConfig2 adConfig,
            PlatConfig platConfig, AdEventSink adEventSink) {
        super(viewGroup, context, adConfig, platConfig, adEventSink);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        resultBidder = bidResult;
        adMarkup = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (rootView != null) {
            rootView.removeView(mBannerLayout);
        }
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
            mNativeAd = null;
        }
    }

    @Override
    protected BidRequest preLoadBid() {

        log(" preLoadBid:" + adPlatConfig.adIdVals);

        // E.g. "a,b" gives app ID a and placement b; with fewer than two fields there is no bid.
        String[] split = adPlatConfig.adIdVals.split(",");
        if (split.length < 2) {
            return null;
        }
        placementId = split[1];

        // If the SDK is not ready, init is started with the app ID and this round is skipped.
        if (!VungleSdkManager.getInstance().isInit()) {
            VungleSdkManager.getInstance().initSDK(ctx, split[0], null);
            log(" vungle s2s not init");
            return null;
        }

        token = null;
        // A one-count latch lets this thread wait for either token callback; success and error
        // both count down, so the wait ends early either way.
        CountDownLatch latch = new CountDownLatch(1);
        log("getBidToken");

        VungleAds.getBiddingToken(UserAppHelper.getApplication().getApplicationContext(),
                new BidTokenCallback() {
                    @Override
                    public void onBidTokenCollected(@NonNull String s) {
                        log("onBidTokenCollected " + s);
                        token = s;
                        latch.countDown();
                    }


                    @Override
                    public void onBidTokenError(@NonNull String s) {
                        log("onBidTokenError " + s);
                        latch.countDown();
                    }
                });

        try {
            log("latch await");
            // The await result is ignored: after up to 150 ms the token is simply checked, so a
            // callback that arrives later does not make it into this request.
            latch.await(150, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            // Restores the interrupt flag that await cleared, so callers up the stack can still
            // see it.
            Thread.currentThread().interrupt();
            return null;
        }

        // Covers both a token error and a wait that ran out before any callback.
        if (TextUtils.isEmpty(token)) {
            log("preLoadBid token null");
            return null;
        }

        // Sends the app ID, placement, a fixed platform code, this adapter's platId as the adz
        // tag, the token and the ad zone's code and type.
        return new BidRequest().setAppId(split[0]).setPlacementId(placementId)
                .setPlatId(NumberUtils.intToString(7))
                .setAdzTag(NumberUtils.intToString(adPlatConfig.platId)).setInstl(0)
                .setToken(token)
                .setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);

    }

    @Override
    public void receiveBidResult(boolean isWinner, double newPrice, String reason,
            Map<String, Object> extra) {
        // The base class handles the outcome first; the notice URLs go out only if a bid result is
        // held.
        super.receiveBidResult(isWinner, newPrice, reason, extra);
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWinner, resultBidder.getNurl(), resultBidder.getLurl(), newPrice,
                reason);

    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // A new NativeAd is built per request for the parsed placement and loaded with the bid
        // markup; the result arrives in adListener.
        mNativeAd = new NativeAd(ctx, placementId);
        mNativeAd.setAdListener(adListener);
        mNativeAd.load(adMarkup);

        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Renders only if an ad exists and has a non-empty title, which shows that its
                // content was filled.
                if (mNativeAd != null && !TextUtils.isEmpty(mNativeAd.getAdTitle())) {
                    renderBannerView();
                }
            }
        });

    }

    NativeAdListener adListener = new NativeAdListener() {


        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");

            // Falls back to an empty creative ID when no ad object is passed.
            String creativeId = baseAd != null ? baseAd.getCreativeId() : "";
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {

            log("onAdEnd ");
        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            // Load failures are dropped once the request has timed out or the Activity is
            // finishing.
            if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                log("onAdFailedToLoad " + vungleError.getErrorMessage());
                notifyRequestAdFail(vungleError.getCode(), vungleError.getErrorMessage());
            }
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());


        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            notifyShowAd();

        }
    };

    /**
     * Builds a render-type 1 view with a 100 by 56 dp media area in a new FrameLayout. On success
     * it registers that layout as the click target and passes the rendered view to addAdView; on
     * failure it reports a request failure with code -999.
     */
    private void renderBannerView() {

        MediaView mediaView = new MediaView(ctx);

        mBannerLayout = new FrameLayout(ctx);

        new NativeRenderView.Builder().setRenderType(1)
                .setNativeAdLayout(mBannerLayout)
                .setMediaView(mediaView)
                .setTitle(mNativeAd.getAdTitle())
                .setDesc(mNativeAd.getAdBodyText())
                .setCtaText(mNativeAd.getAdCallToActionText())
                .setMediaLayoutType(1)
                .setMediaH(DateUtil.dip2px(ctx, 56.0F))
                .setMediaW(DateUtil.dip2px(ctx, 100.0F))

                .build(ctx)
                .render(new NativeRenderView.RenderListener() {
                    @Override
                    public void onRenderFail(String msg) {
                        log("onRenderFail ");
                        notifyRequestAdFail(-999, msg);
                    }

                    @Override
                    public void onRenderSuccess(NativeRenderView adView) {
                        log("onRenderSuccess ");

                        // Only the container is clickable, so a tap anywhere on the banner counts
                        // as a click.
                        List<View> clickList = new ArrayList<>();

                        clickList.add(mBannerLayout);

                        mNativeAd.registerViewForInteraction(mBannerLayout, mediaView, null,
                                clickList);
                        addAdView(adView);

                    }
                });

    }

}
