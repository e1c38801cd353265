/*
 * Runs Moloco native ads through server-to-server bidding. preLoadBid blocks briefly for a Moloco
 * bid token and turns it into a bid request, and onBidResult stores the returned payload and
 * reports the price. startRequestAd then creates a NativeAd and loads it with that payload, and on
 * success renderNativeView turns the ad's assets into a native container. startShowAd renders the
 * container, sends any pending win notice, records the impression and wires click views.
 * receiveBidResult reports losses at once but holds a win notice until just before the impression.
 * It shares resultBidder, nativeAd and the pending-win fields with the other methods.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.common.utils.NumberUtils;
import com.jh.utils.LogUtil;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;
import com.moloco.sdk.publisher.NativeAd;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class MolocoNativeS2SAdapter extends NativeAdapterBase {

    public static final int ADPLAT_S2S_ID = 416;

    /**
     * Holds the latest bid result from onBidResult. It supplies the payload, the billing URL fired
     * on impression, and the win and loss URLs used in receiveBidResult.
     */
    private bidding.BidResult resultBidder;
    private String token;
    /**
     * Bid response payload handed to nativeAd.load. startRequestAd returns false while it is
     * empty, so onBidResult must run before a request can start.
     */
    private String mPayload;
    /**
     * Created in preLoadBid and reused by startRequestAd when it creates the native ad, so the bid
     * phase has to come first.
     */
    private MediationInfo mediationInfo;
    private NativeAd nativeAd;

    private com.jh.view.NativeAdContainer natGameAdContainer;
    /**
     * These four fields track the win notice. onBidResult clears them all, a winning
     * receiveBidResult stores the URL and price and sets hasPendingWinNotice,
     * notifyBidWinBeforeShow sends the notice once and sets winNoticeSent, and a loss drops any
     * pending notice.
     */
    private String pendingWinNurl;
    private double pendingWinWinnerPrice;
    private boolean hasPendingWinNotice;
    private boolean winNoticeSent;

    public MolocoNativeS2SAdapter(RelativeLayout adapterLayout, Context ctx, config.PlatConfig2 adzConfig, config.PlatConfig adPlatConfig, listener.AdStatsSink adStatsSink) {
        super(adapterLayout, ctx, adzConfig, adPlatConfig, adStatsSink);
    }

    private void log(String log) {
        String TAG = adPlatConfig.platId + "------Moloco S2S Native ad ";
        LogUtil.LogDByDebug(TAG + log);
    }

    /**
     * Each new bid result starts with no pending or sent win notice, so the notice logic applies
     * again to the new auction.
     */
    @Override
    public void onBidResult(bidding.BidResult resultBidder) {
        log(" onBidResult rBidder " + resultBidder);
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0;
        hasPendingWinNotice = false;
        winNoticeSent = false;
        this.resultBidder = resultBidder;
        mPayload = this.resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    /**
     * Blocks the calling thread for up to the token wait. Returns null when the id string is
     * malformed, when the SDK is not yet initialized, on interruption, or when no token arrived in
     * time.
     */
    @Override
    protected bidding.BidRequest preLoadBid() {
        log(" preLoadBid");
        // adIdVals is expected as "appid,pid". Fields after the second are ignored here but still
        // sent whole as idVal.
        String[] strings = adPlatConfig.adIdVals.split(",");
        if (strings.length < 2) {
            log("参数配置错误 ");
            return null;
        }
        String appid = strings[0];
        String mPid = strings[1];

        log(" appid " + appid + " pid " + mPid);

        if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(mPid)) {

            mediationInfo = new MediationInfo("Adv");
            if (MolocoSdkManager.getInstance().isInit()) {
                token = null;
                CountDownLatch latch = new CountDownLatch(1);
                // The callback sets token only on success and counts down in both cases, so an
                // error ends the wait early instead of running the full timeout.
                Moloco.getBidToken(mediationInfo, ctx, new MolocoBidTokenListener() {
                    @Override
                    public void onBidTokenResult(@NonNull String purl, @Nullable MolocoAdError.ErrorType errorType) {
                        if (errorType != null) {
                            log("onBidTokenResult errorCode " + errorType.getErrorCode() + " msg " + errorType.getDescription());
                        } else {
                            token = purl;
                        }
                        if (latch != null){
                            latch.countDown();
                        }

                    }
                });
                try {
                    log("latch await");
                    // The wait comes from customParams "moloco_token_wait_time" in milliseconds
                    // and defaults to 500. token is cleared first, so no value from an earlier
                    // call remains if this one times out or errors.
                    latch.await(com.common.common.utils.NumberUtils.parseIntOrDefault(adzConfig.customParams.get("moloco_token_wait_time"), 500),
                            TimeUnit.MILLISECONDS);
                }catch (InterruptedException e) {
                    log("latch await exception "+e.toString());
                    // Restores the interrupt flag that await cleared, so code further up can still
                    // see the interruption.
                    Thread.currentThread().interrupt();
                    return null;
                }
                log("Moloco getBidToken token " + token);
                // An empty or missing token means no bid request. Otherwise the request carries
                // the fixed values 168, 0 and 2 as shown, the platform id as the adz tag, and the
                // adz code and type from adzConfig.
                if (!TextUtils.isEmpty(token)){
                    return new bidding.BidRequest()
                            .setAppId(appid)
                            .setPlacementId(mPid)
                            .setIdVal(adPlatConfig.adIdVals)
                            .setPlatId(com.common.common.utils.NumberUtils.intToString(168))
                            .setAdzTag(com.common.common.utils.NumberUtils.intToString(adPlatConfig.platId))
                            .setInstl(0)
                            .setMaterialType(2)
                            .setToken(token)
                            .setzKey(adzConfig.adzCode)
                            .setAdzType(adzConfig.adzType);
                }

            } else {
                // While the SDK is uninitialized, this call only hands over mediationInfo and
                // starts initialization. The bid is skipped this round, and a later preLoadBid can
                // proceed once initialization finishes.
                MolocoSdkManager.getInstance().setMediationInfo(mediationInfo);
                MolocoSdkManager.getInstance().initSDK(ctx, appid, null);
                log(" 初始化 fail ");
                return null;
            }
        }

        return null;
    }


    /**
     * An impression first notifies the base class, then fires the bid result's billing URL on a
     * pool thread with the argument 1000.
     */
    NativeAd.InteractionListener interactionListener = new NativeAd.InteractionListener() {
        @Override
        public void onImpressionHandled() {
            log("onImpressionHandled");
            notifyShowAd();
            if (resultBidder != null && !TextUtils.isEmpty(resultBidder.getBurl())){
                threading.ThreadPoolUtils.runOnThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        // resultBidder is read again when the task runs, so the task uses
                        // whichever bid result is current at that time and does nothing if its
                        // billing URL is empty.
                        String bUrl = resultBidder.getBurl();
                        if (!TextUtils.isEmpty(bUrl)){
                            http.HttpUtils.requestUrl(bUrl, 1000);
                        }
                    }
                });
            }
        }
        @Override
        public void onGeneralClickHandled() {
            log("onGeneralClickHandled");
            notifyClickAd();
        }
    };

    AdLoad.Listener adLoadListener = new AdLoad.Listener() {
        @Override
        public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
            log("onLoadSuccessed");

            // nativeAd is assigned in the createNativeAd callback before load is called, so null
            // here means onFinishClearCache destroyed it in the meantime.
            if (nativeAd == null){
                log( "nativeAd null");
                notifyRequestAdFail(-999,"nativeAd null");
                return;
            }

            NativeAd.Assets assets = nativeAd.getAssets();

            if (assets == null){
                log( "assets null");
                notifyRequestAdFail(-999,"assets null");
                return;
            }

            // Success is not reported here. renderNativeView reports it only after an image view
            // has been set.
            renderNativeView(assets);

        }

        @Override
        public void onAdLoadFailed(@NonNull MolocoAdError molocoAdError) {
            log("onLoadFailed: " + molocoAdError.getErrorType().getErrorCode() + " " + molocoAdError.getDescription());
            // Failures are forwarded with the SDK's own error code, unlike the -999 used for local
            // checks.
            notifyRequestAdFail(molocoAdError.getErrorType().getErrorCode(), molocoAdError.getDescription());
        }
    };

    private void renderNativeView(NativeAd.Assets assets) {

        // An ad with neither a media view nor a main image is reported as a failure with the code
        // -999 and an empty message.
        if (assets.getMediaView() == null && assets.getMainImageUri() == null){
            notifyRequestAdFail(-999,"");
            return;
        }

        log("getTitle " + assets.getTitle());
        log("getDescription " + assets.getDescription());
        log("getMediaView " + assets.getMediaView());
        log("getIconUri " + assets.getIconUri());
        log("getCallToActionText " + assets.getCallToActionText());
        log("getMainImageUri " + assets.getMainImageUri());
        if (assets.getMainImageUri() != null){
            log("getMainImageUri String " + assets.getMainImageUri().toString());
        }
        log("getSponsorText " + assets.getSponsorText());
        log("getRating " + assets.getRating());

        RelativeLayout adView = new RelativeLayout(ctx);
        TextView titleView = new TextView(ctx);
        titleView.setText(assets.getTitle());
        // descView stays null when there is no description, and the builder receives that null.
        TextView descView = null;
        if (!TextUtils.isEmpty(assets.getDescription())){
            descView = new TextView(ctx);
            descView.setText(assets.getDescription());
        }
        TextView ctaView = new TextView(ctx);
        ctaView.setText(assets.getCallToActionText());
        View imageView = assets.getMediaView();


        // The container starts with the layout, title, description and call-to-action views. The
        // icon and main image are added afterwards through its builder.
        natGameAdContainer = new com.jh.view.NativeAdContainer.NativeAdBuilder()
                .setNativeAdLayout(adView)
                .setTitleView(titleView)
                .setDescView(descView)
                .setActionView(ctaView)
                .build();


        if (assets.getIconUri() != null){
            ImageView iconView = new ImageView(ctx);
            iconView.setImageURI(assets.getIconUri());
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            natGameAdContainer.builder.setIconView(iconView);
        }

        // The SDK's media view takes precedence over the main image URI. The earlier check
        // guarantees that one of these branches runs, so success is always reported once the
        // method gets this far.
        if (imageView != null){
            natGameAdContainer.builder.setImageView(imageView);
            notifyRequestAdSuccess();
        }else if (assets.getMainImageUri() != null){
            ImageView imageView2 = new ImageView(ctx);
            imageView2.setImageURI(assets.getMainImageUri());
            natGameAdContainer.builder.setImageView(imageView2);
            notifyRequestAdSuccess();
        }
    }

    /**
     * Returns true as soon as createNativeAd is called, before the load result is known. The
     * outcome arrives later through adLoadListener as success or failure.
     */
    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // 广告请求
        String[] strings = adPlatConfig.adIdVals.split(",");
        if (strings.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        String appid = strings[0];
        String mPid = strings[1];

        if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(mPid)
                && ctx != null && !((Activity) ctx).isFinishing()) {

            // 1. 创建广告对象 -> 需要 PID 和 MediationInfo
            if (TextUtils.isEmpty(mPayload)) return false;

            // 2. 加载广告 -> 需要 bidResponse 和 AdLoad.Listener
            Moloco.createNativeAd(mediationInfo, mPid, null, new Function2<NativeAd, MolocoAdError.AdCreateError, Unit>() {
                @Override
                public Unit invoke(NativeAd ad, MolocoAdError.AdCreateError error) {
                    // A creation error is only visible as a null ad. The error object itself is
                    // not inspected.
                    if (ad == null){
                        log( "createNativeAd null");
                        notifyRequestAdFail(-999,"createNativeAd null");
                        return Unit.INSTANCE;
                    }
                    nativeAd = ad;
                    nativeAd.setInteractionListener(interactionListener);
                    // Loads the ad from the stored bid payload. adLoadListener receives the
                    // result.
                    nativeAd.load(mPayload, adLoadListener);
                    return Unit.INSTANCE;
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Renders the ad only if renderNativeView has built a container. Impression, click and close
     * handling are wired in the render callbacks.
     */
    @Override
    public void startShowAd(com.jh.view.NativeAdContainer.AdShowView adShowView) {
        log(" startShowAd ");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (natGameAdContainer != null){
                        natGameAdContainer.render((Activity) ctx, adShowView, new com.jh.view.NativeAdContainer.RenderListener() {
                            @Override
                            public void onRenderSuccess(com.jh.view.NativeAdContainer.NativeAdBuilder nativeAdBuilder) {
                                log(" onRenderSuccess ");

                                // The win notice goes out before handleImpression, so the win URL
                                // is sent ahead of the impression that fires the billing URL.
                                if (nativeAd != null){
                                    notifyBidWinBeforeShow();
                                    nativeAd.handleImpression();
                                }

                                // Each click view the builder exposes forwards a click to the SDK,
                                // which then calls onGeneralClickHandled and so reaches
                                // notifyClickAd.
                                for (View clickView : nativeAdBuilder.getClickView()){
                                    if (clickView != null){
                                        clickView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                log( " handleGeneralAdClick ");
                                                if (nativeAd != null){
                                                    nativeAd.handleGeneralAdClick();
                                                }
                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void onRenderFailure() {
                                log( " onRenderFailure ");
                            }

                            @Override
                            public void close() {
                                // Resources are released before the close is reported to the base
                                // class.
                                onFinishClearCache();
                                notifyCloseAd();
                            }
                        }, rootView);
                    }

                }
            });
        }
    }

    /**
     * The cleanup runs on the UI thread and is skipped when the Activity is finishing. It drops
     * both listeners and destroys the native ad.
     */
    @Override
    public void onFinishClearCache() {
        log( "onFinishClearCache");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (interactionListener != null) {
                            interactionListener = null;
                        }
                        if (adLoadListener != null){
                            adLoadListener = null;
                        }
                        if (nativeAd != null){
                            nativeAd.destroy();
                            nativeAd = null;
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Sends the stored win notice at most once per bid result. After a win stores a URL and a
     * price of 1.5, the first call sends them and sets winNoticeSent, and later calls return at
     * once.
     */
    private void notifyBidWinBeforeShow() {
        if (winNoticeSent || !hasPendingWinNotice) {
            return;
        }
        String nurl = pendingWinNurl;
        double winnerPrice = pendingWinWinnerPrice;
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0d;
        hasPendingWinNotice = false;
        winNoticeSent = true;
        notifyDisplayWinner(true, nurl, null, winnerPrice, null);
    }

    /**
     * The base class always receives the result first. The Moloco notices need a bid result from
     * onBidResult.
     */
    @Override
    public void receiveBidResult(boolean isWinBidder, double winnerPrice, String reason, Map<String, Object> extras) {
        log(" receiveBidResult " + isWinBidder + " price " + winnerPrice);
        super.receiveBidResult(isWinBidder, winnerPrice, reason, extras);
        if (resultBidder == null) {
            return;
        }
        String nurl = resultBidder.getNurl();
        String lurl = resultBidder.getLurl();
        // The win URL's minimum-bid macro is replaced with 1000 times the winner price, formatted
        // by NumberUtils. A price of 1.25 gives 1250 before formatting.
        if (!TextUtils.isEmpty(nurl) && nurl.contains("${AUCTION_MINIMUM_BID_TO_WIN}")) {
            String replacePrice = NumberUtils.formatNumber(Double.valueOf(1000 * winnerPrice), "");
            nurl = nurl.replace("${AUCTION_MINIMUM_BID_TO_WIN}", replacePrice);
        }
        // A loss is reported immediately with the loss URL and reason, and drops any pending win
        // notice.
        if (!isWinBidder) {
            pendingWinNurl = null;
            pendingWinWinnerPrice = 0d;
            hasPendingWinNotice = false;
            notifyDisplayWinner(false, nurl, lurl, winnerPrice, reason);
            return;
        }
        // 胜出时暂存通知，待展示前发送
        if (winNoticeSent || hasPendingWinNotice) {
            return;
        }
        pendingWinNurl = nurl;
        pendingWinWinnerPrice = winnerPrice;
        hasPendingWinNotice = true;
    }

}
