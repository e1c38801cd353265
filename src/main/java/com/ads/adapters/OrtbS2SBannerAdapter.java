/*
 * Serves a banner won through server-side bidding. preLoadBid describes the slot in a BidRequest.
 * onBidResult keeps the returned markup and reports the price after the revenue share, and
 * receiveBidResult forwards the win or loss with the bid's notice URLs. startRequestAd creates a
 * WebView and reports success after a short delay; startShowAd attaches that WebView and loads the
 * markup into it. The volatile isReleased flag, set by onFinishClearCache, stops later requests
 * and shows and destroys any WebView that is created after release.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.common.common.utils.TypeUtil;
import com.jh.utils.AdPlatManager;
import com.jh.utils.LogUtil;

import java.util.Map;

import bidding.BidRequest;
import bidding.BidResult;
import config.AdConfig2;
import config.PlatConfig;
import listener.AdEventSink;
import threading.ThreadPoolUtils;
import webview.WebViewHelper;

/**
 * banner 的服务端竞价
 */
public class OrtbS2SBannerAdapter extends BannerAdapterBase {
    public static final int ADPLAT_S2S_ID = 1;
    private static final String TAG = "------Ortb S2S banner ";
    /**
     * Ad markup from the bid result; while it is empty, startRequestAd refuses to load.
     */
    private String html = "";
    private WebView mWebView;
    /**
     * Volatile because it is read inside posted and listener callbacks as well as in the calling
     * methods. Once onFinishClearCache sets it, nothing here clears it.
     */
    private volatile boolean isReleased;

    /**
     * The winning bid, kept for its notice, display and win/loss URLs; null means there is no bid
     * to report.
     */
    private BidResult resultBidder;

    public OrtbS2SBannerAdapter(ViewGroup rootView, Context ctx, AdConfig2 adzConfig, PlatConfig adPlatConfig, AdEventSink adsListener) {
        super(rootView, ctx, adzConfig, adPlatConfig, adsListener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    /**
     * Called from onViewShow, so the display URL and price are sent only once the WebView reports
     * being shown.
     */
    private void receiveBidShow() {
        if (resultBidder != null) {
            /** 这里可以通知 dsp 当前展示竞价成功 */
            notifyAdDisplay(resultBidder.getBurl(), resultBidder.getPrice());
        }
    }

    /**
     * Escaped quotes in the markup are unescaped, so <div class=\"a\"> becomes <div class="a">.
     * The reported price is the bid price adjusted by the platform's share percent through
     * AdPlatManager.
     */
    @Override
    public void onBidResult(BidResult bidResult) {
        log("onBidResult ");
        html = bidResult.getAdm();
        resultBidder = bidResult;
        html = html.replace("\\\"", "\"");
        /**
         * 根据返回的竞价，计算分成比例后的价格
         */
        double price = AdPlatManager.getInstance().getAdRealPrice(bidResult.getPrice(), adPlatConfig.sharePercent);
        notifyBidPrice(price);
    }

    /**
     * The field is nulled before the WebView is destroyed, so no later callback can reach the
     * destroyed view. Clearing the markup and the bid stops a later request, show or win/loss call
     * from reusing them.
     */
    @Override
    public void onFinishClearCache() {
        isReleased = true;
        WebView temp = mWebView;
        mWebView = null;
        html = "";
        resultBidder = null;
        WebViewHelper.destroyWebView(temp);
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" prLoadBid");
        return new BidRequest().setPlatId("" + adPlatConfig.platType)
                .setAdzTag(TypeUtil.objectToString(adPlatConfig.platId))
                .setAdzType(adzConfig.adzType)
                .setzKey(adzConfig.adzCode)
                .setOpenRtb(1)
                .setMaterialType(1)
                .setIdVal(adPlatConfig.adIdVals);
    }

    /**
     * Skipped when no bid result is held, for example after a release. The reported price is the
     * bid price converted by AdPlatManager with the share percent.
     */
    @Override
    public void receiveBidResult(boolean isWinner, double winnerPrice, String failReason, Map<String, Object> priceMap) {
        super.receiveBidResult(isWinner, winnerPrice, failReason, priceMap);
        /** 只用来回调结果 */
        if (resultBidder == null) {
            return;
        }

        notifyDisplayWinner(isWinner,
                resultBidder.getNurl(),
                resultBidder.getLurl(),
                AdPlatManager.getInstance().getReceiveBidPrice(resultBidder.getPrice(), adPlatConfig.sharePercent),
                failReason);

    }

    /**
     * Requires an earlier onBidResult that supplied markup. Returns true before the WebView
     * exists; the outcome arrives through the create listener.
     */
    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (isReleased) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if (TextUtils.isEmpty(html)) {
            return false;
        }

        WebViewHelper.createWebView(ctx, new WebViewHelper.WebViewListener() {
            @Override
            public void onViewShow() {
                log("onViewShow ");
                notifyShowAd();
                //通知竞价胜利,并上报展示
                receiveBidShow();
            }

            @Override
            public void onViewClick() {
                log("onViewClick ");
                notifyClickAd();
            }
        }, new WebViewHelper.WebViewCreateListener() {
            @Override
            public void onWebViewCreated(final WebView webView) {
                // A WebView that arrives after release is destroyed at once instead of being kept.
                if (isReleased) {
                    WebViewHelper.destroyWebView(webView);
                    return;
                }
                mWebView = webView;
                // Success waits 500 ms and is dropped if the adapter was released or its WebView
                // replaced in the meantime.
                ThreadPoolUtils.mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isReleased && webView == mWebView) {
                            notifyRequestAdSuccess();
                        }
                    }
                }, 500);

            }

            @Override
            public void onWebViewCreateFailed(String errMsg) {
                notifyRequestAdFail(-999, errMsg);
            }
        });

        return true;
    }

    /**
     * Attaches and loads only when both a WebView and markup are present. The release flag is
     * checked again inside the UI task because a release can happen before that task runs.
     */
    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (isReleased) {
            return;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isReleased) {
                    return;
                }
                if (mWebView != null && !TextUtils.isEmpty(html)) {
                    addAdView(mWebView);
                    WebViewHelper.loadHtml(mWebView, html);
                }
            }
        });
    }
}
