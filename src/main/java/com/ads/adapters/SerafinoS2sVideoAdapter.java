/*
 * Adapts a rewarded video SDK to the server-to-server bidding flow of AbstractS2sAdapter.
 * preLoadBid reads the app and unit ids, fetches a bidder token with a short blocking wait and
 * builds the BidRequest. onBidResult stores the payload and price, startRequestAd loads a muted
 * RewardedAd with that payload, and startShowAd shows it. isLoaded reports the adLoaded flag,
 * which is set on the first load success and cleared on a new request, a show, a timeout or a
 * cache clear. receiveBidResult fills macro placeholders in the win or loss URL before reporting.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lormetix.adn.ads.AdConfig;
import com.lormetix.adn.ads.LormeTixAd;
import com.lormetix.adn.ads.LormeTixAdError;
import com.lormetix.adn.ads.rewarded.RewardItem;
import com.lormetix.adn.ads.rewarded.RewardedAd;
import com.lormetix.adn.ads.rewarded.RewardedAdListener;
import com.lormetix.adn.managers.LormeTixAdSdk;
import com.common.common.utils.NumberUtils;
import com.jh.utils.LogUtil;

import bidding.BidRequest;
import bidding.BidResult;
import config.AdPlatConfig;
import config.PlatConfig;
import listener.AdListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SerafinoS2sVideoAdapter extends AbstractS2sAdapter {

    public static final int ADPLAT_S2S_ID = 419;

    private String mAppid; // 申请的appid

    private String mUnitid;

    private RewardedAd rewardedAd;

    /**
     * Written by the token callback and read after the latch wait. It keeps its value between
     * calls and is cleared only by the failure callback.
     */
    private String token = "";

    private BidResult resultBidder;

    private String mPayload;

    /**
     * Set by the first onAdLoaded of a request and cleared by startRequestAd, startShowAd,
     * requestTimeOut and onFinishClearCache.
     */
    private boolean adLoaded = false;

    public SerafinoS2sVideoAdapter(Context ctx,
                                   AdPlatConfig adzConfig, PlatConfig platConfig, AdListener listener) {
        super(ctx, adzConfig, platConfig, listener);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Serafino S2S Video ";
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public boolean isLoaded() {
        log("isLoaded " + adLoaded);
        return adLoaded;
    }

    @Override
    public void onBidResult(BidResult bidderResultInfo) {
        log(" onBidResult");
        this.resultBidder = bidderResultInfo;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);

    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // When there is no context or the activity is finishing, this returns without clearing
        // adLoaded.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        adLoaded = false;

    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // Needs at least two comma-separated entries: index 0 is the app id and index 1 is the
        // unit id, so "x,y" gives mAppid "x" and mUnitid "y".
        String[] adsIdsVal = adPlatConfig.adIdVals.split(",");
        if (adsIdsVal.length < 2)
            return null;
        mAppid = adsIdsVal[0];
        mUnitid = adsIdsVal[1];
        if (TextUtils.isEmpty(mUnitid) || ctx == null
                || ((Activity) ctx).isFinishing())
            return null;
        // If AdsReportManager is not initialized, it is initialized with the app id and this round
        // returns no bid. A later call can proceed.
        if (!AdsReportManager.getInstance().isInit()) {
            AdsReportManager.getInstance().initSDK(ctx, mAppid, null);
            return null;
        }

        // The latch lets this thread wait for the asynchronous token callback, which counts it
        // down on success or failure.
        CountDownLatch latch = new CountDownLatch(1);

        LormeTixAdSdk.getInstance().getBidderToken(new LormeTixAdSdk.BidderTokenCallback() {
            @Override
            public void onFailure(LormeTixAdError error) {
                log("onFailure " + error.getErrorMsg());
                token = "";
                latch.countDown();
            }

            @Override
            public void onSuccess(String bidderToken) {
                log("onSuccess bidderToken:" + bidderToken);
                token = bidderToken;
                latch.countDown();
            }
        });

        try {
            log("latch await");
            // Waits at most 50 ms and ignores the timeout result. On timeout the code goes on with
            // whatever token currently holds.
            latch.await(50, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            Thread.currentThread().interrupt(); // 保留中断标志
            return null;
        }
        // Without a token no request is built, so this round does not bid.
        if (TextUtils.isEmpty(token))
            return null;

        BidRequest request = new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(NumberUtils.valueOf(217))
                .setAdzTag(NumberUtils.valueOf(adPlatConfig.platId))
                .setInstl(0)
                .setToken(token)
                .setSdkVer(LormeTixAdSdk.getSdkVersion())
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
        // Same floor rule as elsewhere: the floor is sent unless the custom param is exactly "0".
        boolean isS2sReturnsFloorPrice = !(TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"), "0"));
        if (isS2sReturnsFloorPrice) {
            request.setS2s_return_floor_price(isS2sReturnsFloorPrice);
            request.setBidFloor(getConfigAdPrice());
            request.setBidFloorCur("USD");
        }
        return request;
    }

    @Override
    public void receiveBidResult(boolean isWin, double lossPrice, String lossReason, Map<String, Object> extInfo) {
        super.receiveBidResult(isWin, lossPrice, lossReason, extInfo);
        if (resultBidder == null) {
            return;
        }
        String nUrl = resultBidder.getNurl();
        String lUrl = resultBidder.getLurl();
        // On a win, only the placement-type macro in nUrl is replaced. On a loss, three macros in
        // lUrl are replaced, so "cur=${AUCTION_CURRENCY}" becomes "cur=USD". An empty URL is
        // passed on unchanged.
        if (isWin) {
            log("nUrl:" + nUrl);
            if (!TextUtils.isEmpty(nUrl)) {
                nUrl = nUrl.replace("${AUCTION_MIN_TO_WIN_PLACEMENT_TYPE}", "1");
            }
        } else {
            log("lUrl:" + lUrl);
            if (!TextUtils.isEmpty(lUrl)) {
                lUrl = lUrl.replace("${AUCTION_CURRENCY}", "USD")
                        .replace("${AUCTION_PLACEMENT_TYPE}", "1")
                        .replace("${AUCTION_PRICE_STRATEGY_TYPE}", "2");

            }
        }
        notifyDisplayWinner(isWin, nUrl, lUrl, lossPrice, lossReason);
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut 请求超时");
        adLoaded = false;
        finish();
    }

    @Override
    public boolean startRequestAd() {

        // The ids are parsed again here rather than taken from the fields. Unlike preLoadBid, this
        // also requires a non-empty app id.
        String[] adsIdsVal = adPlatConfig.adIdVals.split(",");
        if (adsIdsVal.length < 2)
            return false;
        String appId = adsIdsVal[0];
        String unitId = adsIdsVal[1];
        if (TextUtils.isEmpty(unitId) || TextUtils.isEmpty(appId) || ctx == null
                || ((Activity) ctx).isFinishing())
            return false;

        log("startRequestAd");
        // Cleared before loading so that isLoaded reports false while the new load is in progress.
        adLoaded = false;

        // Each request replaces rewardedAd. The payload comes from onBidResult and is null if no
        // bid result has arrived. The extras map stays empty.
        rewardedAd = new RewardedAd(ctx, unitId);
        Map<String, String> extrasCustomer = new HashMap<>();
        AdConfig config = new AdConfig.Builder()
                .extra(extrasCustomer)
                .payload(mPayload)
                .mute(AdConfig.SoundState.MUTED).build();

        // 开始加载广告
        rewardedAd.loadAd(config, new RewardedAdListener() {
            @Override
            public void onAdLoaded(LormeTixAd ad) {
                log("onAdLoaded " + ad.getRevenue());
                setCreativeId(ad.getCreativeId());
                // A repeated onAdLoaded only updates the creative id, so success is reported once
                // per request.
                if (!adLoaded) {
                    adLoaded = true;
                    notifyRequestAdSuccess();
                }
            }

            @Override
            public void onAdFailed(LormeTixAdError e) {
                String msg = "";
                if (e != null) {
                    msg = e.getErrorCode() + " " + e.getErrorMsg();
                }
                log("onAdFailed " + msg);
                // A null error is reported as -999 with an empty message.
                if (e == null) {
                    notifyRequestAdFail(-999, msg);
                    return;
                }
                notifyRequestAdFail(e.getErrorCode(), e.getErrorMsg());
            }

            @Override
            public void onAdClicked(LormeTixAd ad) {
                log("onAdClicked");
                notifyClickAd();
            }

            @Override
            public void onAdImpression(LormeTixAd ad) {
                log("onAdImpression");
                notifyVideoStarted();
            }

            @Override
            public void onUserEarnedReward(LormeTixAd ad, RewardItem reward) {
                log("onUserEarnedReward");
                // Completion and reward are both reported when the reward is earned, not on
                // dismiss.
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }

            @Override
            public void onAdDismissed(LormeTixAd ad) {
                log("onAdDismissed");
                notifyCloseVideoAd();
            }

        });


        // Returns true as soon as loadAd is called. The outcome arrives through the listener.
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
                // Uses the rewardedAd created by the last startRequestAd and shows it on the UI
                // thread.
                rewardedAd.showAd((Activity) ctx);
            }
        });
        // Cleared right after the show is posted, so isLoaded returns false even before the posted
        // show runs.
        adLoaded = false;
    }

}
