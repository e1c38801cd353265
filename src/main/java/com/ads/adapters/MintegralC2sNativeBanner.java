/*
 * Runs a client-side bid and then a native banner load through the Mintegral SDK. preLoadBid asks
 * BidManager for a bid token and reports its price, and receiveBidResult later sends the matching
 * win or loss notice. startRequestAd creates an MBBidNativeHandler on the UI thread and loads it
 * with the stored token. The listener checks the first campaign, builds and renders a
 * NativeBannerView, and caches the rendered view. startShowAd then binds that view to the campaign
 * and adds it. The adapter shares the handler, response, campaign and view state across these
 * steps, so preLoadBid must succeed before startRequestAd can issue a load.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;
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

import config.AdConfig2;
import config.PlatConfig;
import listener.AdEventSink;
import bidding.BidRequest;
import com.synovan.adapters.MintegralInitManager;

public class MintegralC2sNativeBanner extends BannerAdapterBase {
    // 渠道ID
    public static final int ADPLAT_C2S_ID = 327;
    /**
     * Set by preLoadBid from the third comma-separated entry of adIdVals; startRequestAd reads its
     * own local copy of the same name.
     */
    String unitId;

    /**
     * Stays null unless the latest bid succeeded with both a token and a price. It supplies the
     * token for bidLoad and sends the win/loss notice.
     */
    private BidResponsed responsed;

    /**
     * The most recently built view, including one whose render later fails; only a successful
     * render reaches cacheNativeBannerView.
     */
    private com.jh.view.NativeBannerView mNativeBannerView;

    /**
     * Created anew on each startRequestAd on the UI thread and torn down in onFinishClearCache.
     */
    private MBBidNativeHandler mMBNativeHandler;
    /**
     * First campaign of the latest load; startShowAd needs it together with the handler and the
     * rendered view.
     */
    private Campaign campaign = null;
    private NativeBannerView cacheNativeBannerView = null;

    /**
     * Marks this adapter as one that bids before loading, with preLoadBid supplying that bid.
     */
    @Override
    protected boolean isPreLoadBid() {
        return true;
    }

    public MintegralC2sNativeBanner(ViewGroup viewGroup, Context context, AdConfig2 adConfig, PlatConfig platConfig, AdEventSink eventSink) {
        super(viewGroup, context, adConfig, platConfig, eventSink);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (mMBNativeHandler != null) {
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
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // 获取所需的广告数据
        String[] idsArr = adPlatConfig.adIdVals.split(",");
        if (idsArr.length < 3) {
            return null;
        }

        unitId = idsArr[2];
        if (TextUtils.isEmpty(unitId)) {
            return null;
        }

        // Assumes ctx is an Activity; the cast is used to skip bidding for a finishing screen.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // Starts SDK init without a callback and gives up this round; a later preLoadBid finds the
        // SDK ready.
        if (!MintegralInitManager.getInstance().isInit()) {
            MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        // Clears the previous response so a failed bid cannot reuse an old token or send a notice
        // for it.
        responsed = null;
        BidManager bidManager = new BidManager("", unitId);
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String s) {
                log("onFailed msg " + s);
                // A price of 0 reports that no bid was obtained.
                notifyBidPrice(0);
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                log("onSuccessed bidResponsed " + bidResponsed);
                if (bidResponsed == null || TextUtils.isEmpty(bidResponsed.getBidToken()) || TextUtils.isEmpty(bidResponsed.getPrice())) {
                    notifyBidPrice(0);
                    return;
                }

                // The SDK price string is scaled down by 1000, for example "2500" becomes 2.5.
                double delPrice = Double.parseDouble(bidResponsed.getPrice()) / 1000;
                // Stored before the price is reported so the token is in place by the time the
                // result comes back.
                responsed = bidResponsed;
                notifyBidPrice(delPrice);
            }
        });
        bidManager.bid();
        return new BidRequest();
    }

    @Override
    public void receiveBidResult(boolean win, double price, String reason, Map<String, Object> extra) {
        super.receiveBidResult(win, price, reason, extra);
        if (responsed == null) {
            return;
        }

        if (win) {
            responsed.sendWinNotice(ctx);
        } else {
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // 获取所需的广告数据
        String[] idsArr = adPlatConfig.adIdVals.split(",");
        if (idsArr.length < 3) {
            return false;
        }

        String appId = idsArr[0];
        String placementId = idsArr[1];
        String unitId = idsArr[2];

        log(" unitid: " + unitId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("", unitId);
                // One ad per load matches the listener, which uses only the first campaign.
                properties.put("ad_num", 1);
                properties.put("videoSupport", true);
                mMBNativeHandler = new MBBidNativeHandler(properties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                // A load is issued only when preLoadBid stored a successful response.
                if (mMBNativeHandler != null && responsed != null) {
                    mMBNativeHandler.bidLoad(responsed.getBidToken());
                }
            }
        });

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

                if (mMBNativeHandler != null && campaign != null && cacheNativeBannerView != null) {
                    mMBNativeHandler.registerView(cacheNativeBannerView, campaign);

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    addAdView(cacheNativeBannerView, lp);
                }

            }
        });

    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral C2S Native Banner " + msg);
    }

    /**
     * Turns SDK load and interaction callbacks into adapter notifications.
     */
    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");
            // An empty list, a null campaign, a missing app name or a missing image URL each
            // report failure -999, and no view is built.
            if (list == null || list.isEmpty()) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }

            campaign = list.get(0);
            if (campaign == null || TextUtils.isEmpty(campaign.getAppName()) ) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }

            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                notifyRequestAdFail(-999, "url is null");
                return;
            }

            String title = campaign.getAppName();
            String desc = campaign.getAppDesc();
            // Falls back to a default call-to-action only when it is null; an empty string is
            // kept.
            String ctaText = campaign.getAdCall() == null ? "look over now" : campaign.getAdCall();

            // The creative id is recorded before rendering, so it is set even if the render later
            // fails.
            if (mMBNativeHandler != null) {
                String creativeIdWithUnitId = mMBNativeHandler.getCreativeIdWithUnitId();
                log("creativeId:" + creativeIdWithUnitId);
                setCreativeId(creativeIdWithUnitId);
            }

            // Returns without any success or failure notice when the activity is gone.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            MBAdChoice mbAdChoice = new MBAdChoice(ctx);
            mbAdChoice.setCampaign(campaign);

            NativeBannerView.Builder builder = new NativeBannerView.Builder();
            mNativeBannerView = builder
                    .setRenderType(0)
                    .setNativeAdLayout(new RelativeLayout(ctx))
                    .setTitle(title)
                    .setMediaUrl(campaign.getImageUrl())
                    .setDesc(desc)
                    .setCtaText(ctaText)
                    .setAdOptionsView(mbAdChoice)
                    .build(ctx);

            // Success is reported only after rendering, which is when startShowAd has a view to
            // show.
            mNativeBannerView.render(new NativeBannerView.RenderListener() {
                @Override
                public void onRenderFail(String errMsg) {
                    log("onRenderFail: " + errMsg);
                    notifyRequestAdFail(-999,errMsg);
                }

                @Override
                public void onRenderSuccess(NativeBannerView view) {
                    log("onRenderSuccess");
                    cacheNativeBannerView = view;
                    notifyRequestAdSuccess();
                }
            });

        }

        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            notifyShowAd();
        }

        @Override
        public void onAdLoadError(String msg) {
            log("onAdLoadError: " + msg);
            notifyRequestAdFail(-999, msg);
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
           log("onAdFramesLoaded");
        }
    };

}
