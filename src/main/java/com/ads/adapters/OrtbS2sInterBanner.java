/*
 * Serves a server-to-server OpenRTB interstitial as HTML in a WebView. preLoadBid builds the bid
 * request with floor pricing, and onBidResult stores the winning bid, unescapes its markup and
 * reports the price after the share cut. receiveBidResult sends the win or loss URLs.
 * startRequestAd creates a WebView asynchronously, and startShowAd builds a full-screen overlay on
 * the UI thread and loads the HTML into it. A volatile release flag set by onFinishClearCache
 * makes late callbacks and posted runnables skip work or destroy what they created.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.common.common.utils.DateUtil;
import com.common.common.utils.NumberUtils;
import com.jh.utils.AdPlatManager;
import com.jh.utils.LogUtil;

import java.util.Map;

import adhelpers.BidFloorHelper;
import adresource.ResourceHelper;
import bidding.BidRequest;
import bidding.BidResult;
import com.synovan.adapters.BaseInterstitialAdapter;
import config.InterstitialAdConfig;
import config.PlatConfig;
import listener.InterstitialAdCallback;
import threading.ThreadPoolUtils;
import webview.WebViewHelper;

public class OrtbS2sInterBanner extends BaseInterstitialAdapter {
    public static final int ADPLAT_S2S_ID = 1; //Ortb S2S广告商

    private static final String TAG = "------Ortb S2S Inter Banner ";

    /**
     * Bid markup; empty means no ad can be requested or shown.
     */
    private String html = "";
    private BidResult resultBidder;
    private WebView mWebView;
    private RelativeLayout rootLayout;
    private RelativeLayout container;
    /**
     * Volatile because onFinishClearCache sets it on one thread while WebView callbacks and UI
     * runnables read it on others.
     */
    private volatile boolean isReleased;

    public OrtbS2sInterBanner(Context context, InterstitialAdConfig adzConfig, PlatConfig platConfig, InterstitialAdCallback listener) {
        super(context, adzConfig, platConfig, listener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    /**
     * Sends the display notice with the bid's burl and price; skipped when the bid was cleared.
     */
    private void receiveBidShow() {
        if(resultBidder != null){
            notifyAdDisplay(resultBidder.getBurl(),resultBidder.getPrice());
        }
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void onBidResult(BidResult bidResult) {

        log("onBidResult ");
        resultBidder = bidResult;
        html = bidResult.getAdm();
        //防止转义
        String formatedHtml = html.replace("\\\"", "\"");
        html = formatedHtml;
        double realPrice = AdPlatManager.getInstance().getAdRealPrice(resultBidder.getPrice(), adPlatConfig.sharePercent);
        notifyBidPrice(realPrice);
    }

    @Override
    public void onFinishClearCache() {
        isReleased = true;
        ThreadPoolUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = mWebView;
                View rootView = rootLayout;
                mWebView = null;
                rootLayout = null;
                container = null;
                html = "";
                resultBidder = null;

                if(rootView != null){
                    ViewParent vParent = rootView.getParent();
                    if((vParent instanceof ViewGroup)){
                        ((ViewGroup)vParent).removeView(rootView);
                    }
                }

                WebViewHelper.destroyWebView(webView);
            }
        });
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" prLoadBid");
        double configPrice = getConfigAdPrice();
        BidRequest bidRequest = new BidRequest()
                .setPlatId("" + adPlatConfig.platType)
                .setAdzTag(NumberUtils.toAdzTag(adPlatConfig.platId))
                .setAdzType(adzConfig.adzType)
                .setzKey(adzConfig.adzCode)
                .setOpenRtb(1)
                .setMaterialType(1)
                .setInstl(1)
                .setIdVal(adPlatConfig.adIdVals);

        BidFloorHelper.setBidFloor(adzConfig.customParams, bidRequest, configPrice);

        return bidRequest;
    }

    @Override
    public void receiveBidResult(boolean win, double priceTO, String reason, Map<String, Object> extra) {
        super.receiveBidResult(win, priceTO, reason, extra);

        if(resultBidder == null){
            return;
        }
        double price = AdPlatManager.getInstance().getReceiveBidPrice(resultBidder.getPrice(), adPlatConfig.sharePercent);
        notifyDisplayWinner(win,resultBidder.getNurl(),resultBidder.getLurl(), price, reason);
    }

    @Override
    public void requestTimeOut() {
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if(isReleased){
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if(TextUtils.isEmpty(html)){
            return false;
        }
        WebViewHelper.createWebView(ctx, new WebViewHelper.WebViewListener() {
            @Override
            public void onViewShow() {
                log("onViewShow ");
                notifyShowAd();
                receiveBidShow();
            }

            @Override
            public void onViewClick() {
                log("onViewClick ");
                notifyClickAd();
            }
        }, new WebViewHelper.WebViewCreateListener() {
            @Override
            public void onWebViewCreated(WebView webView) {
                // A WebView that finishes creating after release is destroyed instead of kept.
                if(isReleased){
                    WebViewHelper.destroyWebView(webView);
                    return;
                }
                mWebView = webView;
                notifyRequestAdSuccess();
            }

            @Override
            public void onWebViewCreateFailed(String msg) {
                notifyRequestAdFail(-999,msg);
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        if(isReleased){
            return;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        log("startShowAd ");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isReleased || mWebView == null || TextUtils.isEmpty(html)) {
                    return;
                }
                // The overlay with the WebView is attached before the HTML is loaded into it.
                renderAdView();
                WebViewHelper.loadHtml(mWebView,html);
            }
        });
    }

    /**
     * Builds a full-screen translucent black root that consumes touches, with a white centred
     * container holding the 480dp-high WebView and a 22dp close button at its top-right corner.
     */
    private void renderAdView(){
        rootLayout = new RelativeLayout(ctx);
        container = new RelativeLayout(ctx);
        container.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                , RelativeLayout.LayoutParams.WRAP_CONTENT);
        llp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rootLayout.addView(container, llp);

        int dp480 = DateUtil.dipToPx(ctx,480);
        llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dp480);
        llp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        container.addView(mWebView, llp);

        Resources resources =  ctx.getResources();
        // The close icon is looked up by resource name at run time.
        Drawable dra = resources.getDrawable(ResourceHelper.getResId("drawable","ic_ad_close"));
        Button closeBtn = new Button(ctx);
        closeBtn.setBackgroundDrawable(dra);
        closeBtn.setVisibility(View.VISIBLE);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close detaches the overlay once and clears rootLayout; the close notice is sent
                // even if the overlay was already gone.
                if(rootLayout != null){
                    ViewGroup vGroup = ((ViewGroup) rootLayout.getParent());
                    if(vGroup != null){
                        vGroup.removeView(rootLayout);
                        rootLayout = null;
                    }
                }
                log("Ad Closed");
                notifyCloseAd();
            }
        });

        llp = new RelativeLayout.LayoutParams(DateUtil.dipToPx(ctx,22), DateUtil.dipToPx(ctx,22));
        llp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        container.addView(closeBtn, llp);
        
        int c = Color.argb(160, 0  , 0, 0);
        rootLayout.setBackgroundColor(c);
        // Consuming every touch keeps taps from reaching the screen under the overlay.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        ((Activity)ctx).addContentView(rootLayout,llp);

    }

}
