/*
 * Bids for an interstitial slot server-to-server, then loads and shows the winning ad through the
 * SDK's InterstitialAd. preLoadBid reads the app and unit ids, makes sure the SDK is initialised,
 * waits briefly for a bidder token and builds the bid request. onBidResult keeps the payload and
 * price, and startRequestAd initialises the SDK with a callback and loads that payload into a new
 * InterstitialAd. receiveBidResult fills auction placeholders in the win or loss URL before
 * reporting. The adLoaded flag, set by the load callback and cleared by a new request, timeout,
 * cache clearing and show, is what isLoaded returns.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lormetix.adn.ads.AdConfig;
import com.lormetix.adn.ads.LormeTixAd;
import com.lormetix.adn.ads.LormeTixAdError;
import com.lormetix.adn.ads.interstitial.InterstitialAd;
import com.lormetix.adn.ads.interstitial.InterstitialAdListener;
import com.lormetix.adn.managers.LormeTixAdSdk;
import com.common.common.utils.NumberUtils;
import com.jh.utils.LogUtil;
import com.synovan.adapters.BaseInitManager;
import com.synovan.adapters.BaseInterstitialAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import bidding.BidRequest;
import bidding.BidResult;
import config.InterstitialAdConfig;
import config.PlatConfig;
import listener.InterstitialAdCallback;

/**
 * Server-to-server bid adapter for Serafino interstitials, using the LormeTix SDK. adLoaded is the
 * only load state isLoaded reports.
 */
public class SerafinoS2SInterstitialAdapter extends BaseInterstitialAdapter {
    public static final int ADPLAT_S2S_ID = 419;
    /**
     * Replaced on every successful init in startRequestAd and used by startShowAd.
     */
    private InterstitialAd interstitialAd;
    private String mAppid;
    /**
     * Set by onBidResult and passed as the payload in the load config.
     */
    private String mPayload;
    private String mUnitid;
    private BidResult resultBidder;
    /**
     * Filled by the bidder-token callbacks; while it is empty, preLoadBid builds no request.
     */
    private String token = "";
    /**
     * Set by the first onAdLoaded after a request and cleared by a new request, a show, a timeout
     * or a cache clear; it also keeps success from being reported twice.
     */
    private boolean adLoaded = false;

    public SerafinoS2SInterstitialAdapter(Context context, InterstitialAdConfig adzConfig, PlatConfig platConfig,
                                          InterstitialAdCallback listener) {
        super(context, adzConfig, platConfig, listener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------" + "Serafino S2S Inters " + msg);
    }

    @Override
    public boolean isLoaded() {
        log("isLoaded " + adLoaded);
        return adLoaded;
    }

    @Override
    public void onBidResult(BidResult bidResultBean) {
        log(" onBidResult");
        this.resultBidder = bidResultBean;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // The flag is cleared only when ctx is a live activity; with a null or finishing context
        // it keeps its value.
        adLoaded = false;
    }

    /**
     * 平台的请求入参
     */
    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        String adIds[] = adPlatConfig.adIdVals.split(",");
        // At least two entries are needed: entry 0 is the app id and entry 1 the unit id, so "a"
        // alone yields null.
        if (adIds.length < 2) {
            return null;
        }

        mAppid = adIds[0];

        mUnitid = adIds[1];

        if (TextUtils.isEmpty(mUnitid)) {
            return null;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // If the report manager's SDK is not initialised, initialisation is started with the app
        // id and this round returns null.
        if (!AdsReportManager.getInstance().isInit()) {
            AdsReportManager.getInstance().initSDK(ctx, mAppid, null);
            return null;
        }

        // The token arrives by callback, so a one-count latch lets this method wait up to 50 ms
        // for either callback.
        CountDownLatch latch = new CountDownLatch(1);
        LormeTixAdSdk.getInstance().getBidderToken(new LormeTixAdSdk.BidderTokenCallback() {
            @Override
            public void onFailure(LormeTixAdError error) {
                log("onFailure " + error.getErrorMsg());
                token = "";
                latch.countDown();
            }

            @Override
            public void onSuccess(String buyeruid) {
                log("onSuccess bidderToken:" + buyeruid);
                token = buyeruid;
                latch.countDown();
            }
        });

        try {
            log("latch await");
            // Whether the wait timed out or a callback counted down, the decision below rests on
            // the token field.
            latch.await(50, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            // The interrupt flag is restored before giving up, so callers higher up can still see
            // the interruption.
            Thread.currentThread().interrupt();
            return null;
        }
        // An empty token, whether set by onFailure or never filled, means no bid request is built.
        if (TextUtils.isEmpty(token)) {
            return null;
        }

        BidRequest bidRequest = new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(NumberUtils.formatId(217))
                .setAdzTag(NumberUtils.formatId(adPlatConfig.platId))
                .setInstl(0)
                .setToken(token)
                .setSdkVer(LormeTixAdSdk.getSdkVersion())
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);

        // Same floor rule as elsewhere: the floor is sent unless s2s_return_floor_price is exactly
        // "0", so a missing key still sends it.
        boolean s2sReturnFloorPrice = !TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"), "0");
        if (s2sReturnFloorPrice) {
            bidRequest.setS2s_return_floor_price(s2sReturnFloorPrice);
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }

        return bidRequest;
    }


    @Override
    public void receiveBidResult(boolean isWin, double price, String reason, Map<String, Object> extra) {
        super.receiveBidResult(isWin, price, reason, extra);

        if (resultBidder == null) {
            return;
        }
        String nUrl = resultBidder.getNurl();
        String lUrl = resultBidder.getLurl();

        // Only the URL that matches the outcome is rewritten. On a win, the minimum-to-win
        // placement-type placeholder in nUrl becomes "2". On a loss, the currency placeholder in
        // lUrl becomes "USD" and the placement and price-strategy placeholders become "2", so
        // "...&cur=${AUCTION_CURRENCY}" becomes "...&cur=USD".
        if (isWin) {
            log("nUrl:" + nUrl);
            if (!TextUtils.isEmpty(nUrl)) {
                nUrl = nUrl.replace("${AUCTION_MIN_TO_WIN_PLACEMENT_TYPE}", "2");
            }
        } else {
            log("lUrl:" + lUrl);
            if (!TextUtils.isEmpty(lUrl)) {
                lUrl = lUrl.replace("${AUCTION_CURRENCY}", "USD")
                        .replace("${AUCTION_PLACEMENT_TYPE}", "2")
                        .replace("${AUCTION_PRICE_STRATEGY_TYPE}", "2");
            }
        }

        notifyDisplayWinner(isWin, nUrl, lUrl, price, reason);
    }


    @Override
    public void requestTimeOut() {
        log("requestTimeOut 请求超时");
        // Readiness is cleared before finish(), so isLoaded is false after a timeout.
        adLoaded = false;
        finish();
    }


    @Override
    public boolean startRequestAd() {
        // The ids are parsed again here rather than taken from preLoadBid, and both the app id and
        // the unit id must be non-empty.
        String adIds[] = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2) {
            return false;
        }

        String appId = adIds[0];

        String unitId = adIds[1];

        if (TextUtils.isEmpty(unitId) || TextUtils.isEmpty(appId)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // Initialisation is requested each time with a callback and the load happens only in
        // onInitSucceed, so the true returned below means the request started, not that an ad
        // loaded.
        AdsReportManager.getInstance().initSDK(ctx, appId, new BaseInitManager.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object o) {
                log("startRequestAd");
                // Cleared before the new load, so isLoaded stays false until this load's
                // onAdLoaded.
                adLoaded = false;
                interstitialAd = new InterstitialAd(ctx, unitId);

                HashMap<String, String> map = new HashMap<String, String>();
                // The config carries the bid payload, an empty extra map and muted sound.
                AdConfig config = new AdConfig.Builder()
                        .extra(map)
                        .payload(mPayload)
                        .mute(AdConfig.SoundState.MUTED)
                        .build();

                interstitialAd.loadAd(config, new InterstitialAdListener() {

                    @Override
                    public void onAdClicked(LormeTixAd ad) {
                        log("onAdClicked");
                        notifyClickAd();
                    }

                    @Override
                    public void onAdDismissed(LormeTixAd ad) {
                        log("onAdDismissed");
                        notifyCloseAd();
                    }

                    @Override
                    public void onAdFailed(LormeTixAdError error) {
                        // A null error still reports a failure, with code -999 and an empty
                        // message; otherwise the SDK's own code and message are passed through.
                        String errorMsg = "";
                        if (error != null) {
                            errorMsg = error.getErrorCode() + " " + error.getErrorMsg();
                        }
                        log("onAdFailed " + errorMsg);
                        if (error == null) {
                            notifyRequestAdFail(-999, errorMsg);
                            return;
                        }
                        notifyRequestAdFail(error.getErrorCode(), error.getErrorMsg());
                    }

                    @Override
                    public void onAdImpression(LormeTixAd ad) {
                        log("onAdImpression");
                        notifyShowAd();
                    }

                    @Override
                    public void onAdLoaded(LormeTixAd ad) {
                        log("onAdLoaded " + ad.getRevenue());
                        setCreativeId(ad.getCreativeId());
                        // Success is reported only on the first onAdLoaded after a new request, so
                        // a repeated loaded callback does not notify twice.
                        if (adLoaded == false) {
                            adLoaded = true;
                            notifyRequestAdSuccess();
                        }
                    }

                });

            }

            @Override
            public void onInitFail(Object o) {
                log("onInitFail " + o);
                // An init failure is reported with code 0 and the init result appended to the
                // message.
                notifyRequestAdFail(0, "init fail " + o);
            }
        });


        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd 展示广告");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The show runs on the UI thread with ctx as the host activity.
                interstitialAd.showAd((Activity) ctx);
            }
        });
        // The flag is cleared right after the show is posted, before it runs, so isLoaded is false
        // as soon as a show is requested.
        adLoaded = false;
    }

}
