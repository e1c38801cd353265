/*
 * Serves a server-to-server OpenRTB native ad as a banner. preLoadBid describes the slot for the
 * auction, onBidResult keeps the winning bid and its markup and reports an adjusted price, and
 * receiveBidResult reports the win or loss. startRequestAd then parses that markup into an
 * OrtbNativeAd, whose load callback renders a NativeBannerView into cacheNativeBannerView.
 * startShowAd attaches that cached view, and the ad's display event sends the bid's billing
 * notice. The calls must come in that order, since each step reads the fields the step before it
 * filled.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import config.AdConfig2;
import config.PlatConfig;
import listener.AdEventSink;
import bidding.BidRequest;
import bidding.BidResult;
import com.common.common.utils.NumberUtils;
import com.jh.utils.AdPlatManager;
import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;

public class OrtbS2sNativeBannerAdapter extends BannerAdapterBase{
    private static final String TAG = "------Ortb S2S native banner ";
    public static final int ADPLAT_S2S_ID = 2;
    /**
     * Winning bid from onBidResult; it supplies the price and the win, loss and billing URLs used
     * later, and stays null until a bid arrives.
     */
    private BidResult resultBidder;
    private String nativeJson;
    private ortb.OrtbNativeAd mOrtbNative;
    private NativeBannerView mNativeBannerView;
    /**
     * Set only after a successful render and attached by startShowAd; onFinishClearCache resets it
     * to null, after which startShowAd adds nothing.
     */
    private NativeBannerView cacheNativeBannerView = null;

    public OrtbS2sNativeBannerAdapter(ViewGroup viewGroup, Context context, AdConfig2 adzConfig2,
                                     PlatConfig platConfig, AdEventSink adsListener)
    {
        super(viewGroup, context, adzConfig2, platConfig, adsListener);
    }

    private void log(String msg)
    {
        String log = adPlatConfig.platId + TAG;
        LogUtil.LogDByDebug(log + msg);
    }

    private void receiveBidShow()
    {
        // Without a bid result there is no billing URL or price, so no display notice is sent.
        if(resultBidder != null)
        {
            notifyAdDisplay(resultBidder.getBurl(), resultBidder.getPrice());
        }
    }

    private void renderBannerView()
    {
        // Reached from the load callback; a missing native ad counts as a failed request.
        if(mOrtbNative == null)
        {
            notifyRequestAdFail(-999, "");
            return;
        }
        // ctx must be an Activity for this cast; with a finishing Activity no view is built and no
        // result is reported.
        if(ctx == null || ((Activity)ctx).isFinishing())
        {
            return;
        }

        RelativeLayout bannerAdView = new RelativeLayout(ctx);
        TextView mTitle = new TextView(ctx);
        TextView mDesc = new TextView(ctx);
        TextView mCallToAction = new TextView(ctx);
        NativeBannerView.Builder builder = new NativeBannerView.Builder();
        // The title, description and call-to-action text and the media URL come from the parsed
        // native ad; the media view is fetched back from the builder later for click registration.
        mNativeBannerView = builder.setRenderType(0)
                .setNativeAdLayout(bannerAdView)
                .setTitleView(mTitle).setTitle(mOrtbNative.getTitle())
                .setDescView(mDesc).setDesc(mOrtbNative.getDesc())
                .setActionView(mCallToAction).setCtaText(mOrtbNative.getCtaText())
                .setMediaUrl(mOrtbNative.getMediaUrl())
                .build(ctx);

        mNativeBannerView.render(new NativeBannerView.RenderListener() {
            @Override
            public void onRenderSuccess(NativeBannerView adView) {
                log("onRenderSuccess");
                if(mOrtbNative != null && builder != null)
                {
                    // The rendered view is cached for startShowAd, and the title, description,
                    // call-to-action and media views are handed to the native ad for interaction
                    // before success is reported.
                    cacheNativeBannerView = adView;
                    List<View> clickView = new ArrayList<>();
                    clickView.add(mTitle);
                    clickView.add(mDesc);
                    clickView.add(mCallToAction);
                    clickView.add(builder.getMediaView());
                    mOrtbNative.registerViewForInteraction(clickView, cacheNativeBannerView);
                    notifyRequestAdSuccess();
                }
            }

            @Override
            public void onRenderFail(String s) {
                log("onRenderFail "+s);
                // A render failure is reported with the same -999 code as a load failure.
                notifyRequestAdFail(-999, "onRenderFail");
            }
        });
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log("onBidResult ");
        resultBidder = bidResult;
        // The ad markup is the native JSON; escaped quotes are turned into plain ones so the text
        // parses, e.g. {\"title\":\"x\"} becomes {"title":"x"}.
        nativeJson = bidResult.getAdm();
        nativeJson = nativeJson.replace("\\\"", "\"");
        // The bid price is adjusted by the platform's share percent before it enters the auction.
        double price = AdPlatManager.getInstance().getAdRealPrice(bidResult.getPrice(), adPlatConfig.sharePercent);
        notifyBidPrice(price);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache ");
        // Dropping the cached view means a later startShowAd shows nothing until a new render
        // succeeds.
        if(cacheNativeBannerView != null)
        {
            cacheNativeBannerView = null;
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" prLoadBid");
        return new BidRequest()
                .setPlatId(adPlatConfig.platType + "")
                .setAdzTag(NumberUtils.toStringValue(adPlatConfig.platId))
                .setAdzType(adzConfig.adzType)
                .setzKey(adzConfig.adzCode)
                .setOpenRtb(1)
                .setMaterialType(2)
                .setIdVal(adPlatConfig.adIdVals);
    }

    @Override
    public void receiveBidResult(boolean isWinBid, double price, String errReason, Map<String, Object> reserveField) {
        super.receiveBidResult(isWinBid, price, errReason, reserveField);
        // Without a stored bid only the base handling runs, as there are no win or loss URLs to
        // notify.
        if(resultBidder == null)
        {
            return;
        }
        // The passed price is replaced by one derived again from the bid's own price and share
        // percent, so the notice carries this adapter's price.
        price = AdPlatManager.getInstance().getReceiveBidPrice(resultBidder.getPrice(), adPlatConfig.sharePercent);
        notifyDisplayWinner(isWinBid, resultBidder.getNurl(), resultBidder.getLurl(), price, errReason);
    }

    @Override
    public boolean startRequestAd()
    {
        log(" 广告开始");
        if(ctx == null || ((Activity)ctx).isFinishing())
        {
            return false;
        }
        // nativeJson comes only from onBidResult, so a request before any bid, or one with empty
        // markup, returns false.
        if(TextUtils.isEmpty(nativeJson))
        {
            return false;
        }
        // Display and click events are wired before loading so they are in place once the view is
        // shown; loading continues in renderBannerView, and true here means only that loading
        // began.
        mOrtbNative = new ortb.OrtbNativeAd(nativeJson, ctx);
        mOrtbNative.setEventListener(new ortb.NativeAdEventListener() {
            @Override
            public void onDisplay() {
                log("onDisplay");
                notifyShowAd();
                // A display both reports the show and sends the bid's billing URL with its price.
                receiveBidShow();
            }

            @Override
            public void onClick() {
                log("click");
                notifyClickAd();
            }
        });
        mOrtbNative.loadAd(new ortb.NativeAdLoadListener() {
            @Override
            public void onAdLoad() {
                log("onAdLoad ");
                renderBannerView();
            }

            @Override
            public void onAdFail() {
                log("onAdFail ");
                notifyRequestAdFail(-999, "");
            }
        });
        return true;
    }

    @Override
    public void startShowAd()
    {
        log(" startShowAd ");
        // The cached view is attached on the UI thread; if no render has succeeded, nothing is
        // added.
        if(ctx == null || ((Activity)ctx).isFinishing())
        {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(cacheNativeBannerView != null)
                {
                    addAdView(cacheNativeBannerView);
                }
            }
        });
    }
}
