/*
 * Serves a Maticoo banner through server-to-server bidding. preLoadBid builds a bid request with
 * an SDK bidding token. onBidResult stores the winning bid and its id. receiveBidResult reports
 * win or loss with the bid's notice URLs. startRequestAd then loads a banner for that bid id, the
 * listener caches the ready view, and startShowAd attaches it to the container. Calls therefore
 * need the order preLoadBid, onBidResult, startRequestAd, startShowAd. onFinishClearCache destroys
 * the banner and drops the cached view.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ads.adapters.BannerAdapterBase;
import com.maticoo.sdk.ad.banner.BannerAd;
import com.maticoo.sdk.ad.banner.BannerAdListener;
import com.maticoo.sdk.ad.banner.BannerAdOptions;
import com.maticoo.sdk.core.MaticooAds;

import java.util.Map;

import bidding.BidRequest;
import bidding.BidResult;
import config.PlatConfig;
import config.AdConfig2;
import listener.AdEventSink;
import com.jh.utils.LogUtil;

public class MaticooBannerAdapter extends BannerAdapterBase {
    public final static int ADPLAT_S2S_ID = 256;
    private final static String TAG = "------Maticoo S2S Banner ";
    private BannerAd mBannerAd;
    /**
     * Stays null until onBidResult runs, and receiveBidResult skips win or loss reporting while it
     * is null.
     */
    private BidResult resultBidder;
    private View cacheView = null;
    /**
     * requestId holds the bid id and gates startRequestAd. placementId comes from the last
     * preLoadBid.
     */
    private String requestId;
    private String placementId;

    public MaticooBannerAdapter(ViewGroup parentContainer, Context context, AdConfig2 adzConfig, PlatConfig platConfig, AdEventSink listener) {
        super(parentContainer, context, adzConfig, platConfig, listener);
    }

    private void loadBanner(String placementId) {
        // With auto refresh off, each loadAd yields a single banner that this adapter controls.
        BannerAdOptions options = new BannerAdOptions.Builder(placementId).setAutoRefresh(false).build();
        mBannerAd = new BannerAd(ctx, options);
        mBannerAd.setAdListener(mBannerAdListener);
        // Loading with the bid id ties this banner to the won bid.
        mBannerAd.loadAd(requestId);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        resultBidder = bidResult;
        requestId = bidResult.getBidId();
        notifyBidPrice(bidResult.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache ");
        // The banner is only removed and destroyed when rootView is present.
        if (mBannerAd != null) {
            if (rootView != null) {
                rootView.removeView(mBannerAd);
                mBannerAd.destroy();
                mBannerAd = null;
            }
        }
        if (cacheView != null) {
            cacheView = null;
        }
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        String[] adidval = adPlatConfig.adIdVals.split(",");
        // adIdVals is read as "appId,placementId". Fewer than two values means no bid.
        if (adidval.length < 2) {
            return null;
        }
        // When the SDK is not yet initialized, this call only starts init and returns null, so
        // this round gets no bid. A later call can bid once isInit reports true.
        if (!MaticooInitManager.getInstance().isInit()) {
            MaticooInitManager.getInstance().initSDK(ctx, adidval[0], null);
            return null;
        }
        placementId = adidval[1];
        long currentTime = System.currentTimeMillis();
        // The same timestamp is used for the token and for the request, so the two match.
        String token = MaticooAds.getBiddingToken(placementId, currentTime);
        BidRequest req = new BidRequest()
                .setAppId(adidval[0])
                .setPlacementId(placementId)
                .setPlatId("163")
                .setAdzTag("" + adPlatConfig.platId)
                .setToken(token)
                .setTimestamp(currentTime)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
        return req;
    }

    @Override
    public void receiveBidResult(boolean isWin, double secondPrice, String reason, Map<String, Object> extra) {
        super.receiveBidResult(isWin, secondPrice, reason, extra);
        // Without a stored bid there are no win or loss URLs, so only the base class handling
        // runs.
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), secondPrice, reason);
    }

    @Override
    public boolean startRequestAd() {
        // An empty requestId means no bid result has arrived, so there is nothing to load.
        if (ctx == null || ((Activity) ctx).isFinishing() ||
                TextUtils.isEmpty(requestId)) {
            return false;
        }
        log("startRequestAd ");
        loadBanner(placementId);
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
                // cacheView is set only when onBannerAdReady delivered a non-null view. Otherwise
                // the call does nothing.
                if (cacheView != null) {
                    showBannerView(cacheView);
                }
            }
        });
    }

    private void showBannerView(View bannerView) {
        // A View may have only one parent, so it is detached from any previous container before
        // addAdView.
        if (bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        addAdView(bannerView);
    }

    private BannerAdListener mBannerAdListener = new BannerAdListener() {
        @Override
        public void onBannerAdReady(String adUnitId, View adView) {
            // A ready callback without a view is reported as a request failure.
            if (adView != null) {
                cacheView = adView;
                log("onBannerAdReady ");
                notifyRequestAdSuccess();
            } else {
                log("onBannerAdFailed ");
                notifyRequestAdFail("view is null");
            }
        }

        @Override
        public void onBannerAdFailed(String adUnitId, com.maticoo.sdk.ad.utils.error.Error error) {
            // The error text is only logged. The failure notification carries an empty reason.
            String errMsg = "";
            if (error != null) {
                errMsg = "errcode: " + error.getCode()
                        + " errMsg: " + error.getMessage();
            }
            log("onBannerAdFailed " + errMsg);
            notifyRequestAdFail("");
        }

        @Override
        public void onBannerAdShow(String adUnitId) {
            log("onBannerAdShow ");
            notifyShowAd();
        }

        @Override
        public void onBannerAdShowFailed(String adUnitId, com.maticoo.sdk.ad.utils.error.Error error) {
            log("onBannerAdShowFailed ");
            notifyShowAdError(error.getCode(), error.getMessage());
        }

        @Override
        public void onBannerAdClicked(String adUnitId) {
            log("onBannerAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onBannerAdClosed(String adUnitId) {

        }
    };

}
