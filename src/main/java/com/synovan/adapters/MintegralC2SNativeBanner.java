/*
 * Runs a client-side bid and then loads a native banner using the bid token. preLoadBid takes the
 * unit id from the third comma-separated config value, initialises the SDK if needed, and starts a
 * bid whose listener stores the response in responsed and reports its price. receiveBidResult
 * sends a win or loss notice for that response. startRequestAd creates the bid native handler on
 * the UI thread and calls bidLoad with the stored token. The load listener keeps the first
 * campaign, renders it into a NativeBannerView and caches the result, which startShowAd registers
 * and adds.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

import bid.BidRequest;
import config.AdCallback;
import config.BannerAdConfig;
import listener.AdzConfig;
import logging.AdLogger2;
import view.NativeBannerView;

/**
 * Mintegral-Native 广告
 */
public class MintegralC2SNativeBanner extends BaseBannerAdapter {
    //渠道ID
    public final static int ADPLAT_C2S_ID = 327;

    /**
     * Created anew by each startRequestAd. It is also needed at show time to register the cached
     * view, and it is released in onFinishClearCache.
     */
    private MBBidNativeHandler mMBNativeHandler;
    /**
     * First campaign from the latest load; startShowAd needs it together with the handler and the
     * cached view.
     */
    private Campaign campaign = null;
    private NativeBannerView mNativeBannerView;
    /**
     * Rendered banner set in onRenderSuccess; it stays null until a render has succeeded.
     */
    private NativeBannerView cacheNativeBannerView = null;

    /**
     * Unit id taken from the third config value during preLoadBid.
     */
    public String mUnitid;
    /**
     * Holds the latest bid if it succeeded and supplies both the token for bidLoad and the win or loss
     * notice.
     */
    private BidResponsed responsed;
    public MintegralC2SNativeBanner(ViewGroup rootView, Context ctx, BannerAdConfig bannerAdConfig, AdCallback adCallback, AdzConfig adzConfig) {
        super(rootView, ctx, bannerAdConfig, adCallback, adzConfig);
    }

    private void log(String msg){
        String tag = adPlatConfig.platId + "------Mintegral C2S Native Banner ";
        AdLogger2.LogDByDebug(tag + msg);
    }


    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (mNativeAdListener != null) {
            mNativeAdListener = null;
        }
        if (mMBNativeHandler != null) {
            // Releases the bid handler and unhooks its listener before dropping it, so no load
            // callback reaches this adapter after clearing.
            mMBNativeHandler.bidRelease();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
        }
        if (campaign != null) {
            campaign = null;
        }
        if (cacheNativeBannerView != null) {
            cacheNativeBannerView = null;
        }
    }


    @Override
    public BidRequest preLoadBid() {
        log( " preLoadBid");
        // adIdVals is read as "appId,appKey,unitId"; with fewer than three values no bid is made
        // and null is returned.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 3) {
            return null;
        }
        mUnitid = adIds[2];

        // The Activity cast requires ctx to be an Activity. Returning null here means no bid is
        // pending.
        if (TextUtils.isEmpty(mUnitid) || ctx == null || ((Activity)ctx).isFinishing()) {
            return null;
        }

        // An uninitialised SDK only starts initialisation here and returns null, so the bid has to
        // be requested again after init.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }else {
            BidManager bidManager = new BidManager("", mUnitid);
            bidManager.setBidListener(new BidListennning() {
                @Override
                public void onFailed(String msg) {
                    log("onFailed msg "+msg);
                    responsed = null;
                    // A failed bid clears any earlier response, so no token or notice from a stale
                    // bid is used, and it reports a price of 0.
                    notifyBidPrice(0);
                }

                @Override
                public void onSuccessed(BidResponsed bidResponsed) {
                    log("onSuccessed bidResponsed "+bidResponsed);
                    // A response is accepted only when both its token and its price are non-empty;
                    // otherwise it is handled like a failure.
                    if (bidResponsed != null && !TextUtils.isEmpty(bidResponsed.getBidToken()) && !TextUtils.isEmpty(bidResponsed.getPrice())) {
                        // The price string is divided by 1000 before it is reported; for example,
                        // "2500" gives 2.5.
                        double price = Double.parseDouble(bidResponsed.getPrice()) / 1000;
                        responsed = bidResponsed;
                        notifyBidPrice(price);
                    }else {
                        responsed = null;
                        notifyBidPrice(0);
                    }
                }
            });

            bidManager.bid();
            // An empty BidRequest signals that a bid is under way; the price itself arrives later
            // through notifyBidPrice.
            return new BidRequest();
        }

    }

    @Override
    public void receiveBidResult(boolean isWinner, double newPrice, String lossReason, Map<String, Object> extra) {
        super.receiveBidResult(isWinner, newPrice, lossReason, extra);

        // Without a stored response, from a failed bid or from no bid at all, no notice is sent.
        if (responsed == null ) {
            return;
        }
        if (isWinner) {
            responsed.sendWinNotice(ctx);
        }else{
            // Every loss is reported with the not-highest-price code, whatever lossReason says.
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 3) {
            return false;
        }
        String appid =adIds[0];
        String appkey =adIds[1];
        String unitid = adIds[2];

        log( " unitid: "+unitid);

        // Only appid and unitid are checked for emptiness; returning false here means no handler
        // is created.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitid) || ctx == null || ((Activity)ctx).isFinishing()) {
            return false;
        }

        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The handler properties ask for a single ad with video allowed.
                Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("", unitid);
                properties.put("ad_num", 1);
                properties.put("videoSupport", true);
                mMBNativeHandler = new MBBidNativeHandler(properties, ctx);

                mMBNativeHandler.setAdListener(mNativeAdListener);
                // Loading needs the token from a successful bid. With no stored response the
                // handler is created, but no load is started.
                if (mMBNativeHandler != null && responsed!= null) {
                    mMBNativeHandler.bidLoad(responsed.getBidToken());
                }
            }
        });

        // Returns true once the UI-thread work is posted; load results arrive through
        // mNativeAdListener.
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
                // All three must be present, so nothing is shown before a campaign has loaded and
                // rendered.
                if (mMBNativeHandler != null && campaign != null && cacheNativeBannerView != null) {
                    // The cached view is registered with the campaign on the handler, then added
                    // centred at full width and wrap-content height.
                    mMBNativeHandler.registerView(cacheNativeBannerView, campaign);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    addAdView(cacheNativeBannerView, params);
                }
            }
        });
    }

    /**
     * Load callbacks validate and render the campaign, while impression and click callbacks map to
     * show and click notifications.
     */
    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {

        @Override
        public void onAdLoaded(List<Campaign> campaigns, int adType) {
            log( "onAdLoaded");
            // Only the first campaign is used, matching the ad_num of 1 requested in
            // startRequestAd.
            if (campaigns != null && !campaigns.isEmpty()) {
                campaign = campaigns.get(0);
            }else {
                log( "素材加载错误");
                notifyRequestAdFail("素材加载错误");
                return;

            }
            // A campaign with no app name, or in the next check with no image URL, fails the
            // request, since the title and the media come from these fields.
            if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                log( "素材加载错误");
                notifyRequestAdFail("素材加载错误");
                return;
            }

            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                notifyRequestAdFail("url is null");
                return;
            }

            String tittleStr = campaign.getAppName();
            String msgStr = campaign.getAppDesc();
            String btnText = campaign.getAdCall();
            // A null call-to-action text is replaced by a default label; an empty text is kept as
            // it is.
            if (btnText == null) {
                btnText = "look over now";
            }

            if (mMBNativeHandler != null) {
                // The creative id is read from the handler and passed to the base before
                // rendering.
                String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }

            if (ctx == null || ((Activity)ctx).isFinishing()) {
                return;
            }

            // The ad-choices view is tied to this campaign and given to the builder through
            // setAdOptionsView.
            MBAdChoice adChoice = new MBAdChoice(ctx);
            adChoice.setCampaign(campaign);
            NativeBannerView.Builder builder = new NativeBannerView.Builder();
            // Here the media is passed as the campaign image URL, and the title, description and
            // button as plain text, on a new RelativeLayout root.
            mNativeBannerView = builder.setRenderType(0)
                    .setNativeAdLayout(new RelativeLayout(ctx))                           // native root layout
                    .setTitle(tittleStr)                                                  // tittle body
                    .setMediaUrl(campaign.getImageUrl())                                  // media url
                    .setDesc(msgStr)                                                      // description body
                    .setCtaText(btnText)                                                  // ctaText body
                    .setAdOptionsView(adChoice)                                           // Ad Options
                    .build(ctx);

            mNativeBannerView.render(new NativeBannerView.RenderListener() {

                @Override
                public void onRenderSuccess(NativeBannerView nativeBannerView) {
                    log( "onRenderSuccess");
                    cacheNativeBannerView = nativeBannerView;
                    // Request success is reported only after rendering, so a cached view exists
                    // when startShowAd runs.
                    notifyRequestAdSuccess();
                }

                @Override
                public void onRenderFail(String s) {
                    log( "onRenderFail: "+s);
                    notifyRequestAdFail("onRenderFail");
                }
            });
        }

        @Override
        public void onLoggingImpression(int i) {
            log( "onLoggingImpression");
            // The SDK's impression callback, not startShowAd itself, is what reports the ad as
            // shown.
            notifyShowAd();
        }

        @Override
        public void onAdLoadError(String error) {
            log( "onAdLoadError: "+error);
            // The SDK error text is only logged; the base receives a fixed reason.
            notifyRequestAdFail("onAdLoadError");
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log( "onAdClick");
            notifyClickAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log( "onAdFramesLoaded");
        }
    };
}
