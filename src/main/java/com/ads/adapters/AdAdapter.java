/*
 * Subclasses implement startRequestAd, startShowAd and onFinishClearCache and report back through
 * the notify methods; the base class guards those calls with mState and timers on a main-thread
 * Handler. A waterfall adapter is loaded by handle, which checks request limits, arms the request
 * timer and counts requests, fills and shows per slot and platform in AdCacheManager. A bidder
 * starts with handleBidder: a pre-load bid returns a BidRequest and waits under the bid timer,
 * while a client-side bid loads at once and gives its price with the loaded ad, after which handle
 * only confirms it. Config changes wait for the next handle, and report events go to
 * StatisticHelper.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.jh.adquality.AdQualityReportContext;
import com.jh.utils.AdPlatManager;
import com.jh.utils.LogUtil;
import com.jh.utils.MaxReportManager;
import com.jh.utils.ReqLimitManager;
import com.jh.view.NativeAdContainer;
import com.utils.AdsBidType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.statistic.StatisticHelper;
import bidding.BidRequest;
import bidding.BidResult;
import common.AdCacheManager;
import config.AdNetworkConfig;
import config.AdzConfig;
import config.PlatConfig;
import explore.ExploreResultHolder;
import explore.PlatExtraParam;
import listener.InterstitialAdCallback;

/**
 * Root of every adapter: one platform of one slot, as the controllers see it. A request runs
 * through mState: STATE_START (idle), STATE_REQUEST, then STATE_SUCCESS or STATE_FAIL; the first of
 * success, failure and timeout settles it. Results go to the controller through coreListener on
 * the main thread. Bidding adapters also carry a bid price and hear whether they won.
 */
public abstract class AdAdapter {
    /**
     * mState moves from START to REQUEST in startLoad, then to SUCCESS or FAIL through the first
     * of a notify call and the timer; notifyCloseAd and setStateStart put it back to START.
     */
    protected static final int STATE_START = 0;
    protected static final int STATE_REQUEST = 1;
    protected static final int STATE_SUCCESS = 2;
    protected static final int STATE_FAIL = 3;
    /** A loaded banner is kept at most this long before it is asked for again. */
    private static final long MAX_CACHE_TIME = 30 * 60 * 1000L;
    /**
     * Default request timeout of 10 seconds; setReqOutTime replaces it for both the request timer
     * and the pre-load bid timer.
     */
    private static final int DEFAULT_REQ_OUT_TIME = 10 * 1000;
    /**
     * Fallback show timeout of 4 seconds, used by getShowOutTime when the platform config gives
     * none.
     */
    private static final int DEFAULT_SHOW_OUT_TIME = 4000;

    protected Context ctx;
    protected AdzConfig adzConfig;
    protected PlatConfig adPlatConfig;
    protected InterstitialAdCallback coreListener;
    /** The container a banner or native ad shows in, where the adapter has one. */
    public ViewGroup rootView;
    /**
     * Read by the timers and notify methods to drop late calls: a failure or timeout only acts
     * while the state is REQUEST, and so does a waterfall success.
     */
    protected int mState = STATE_START;
    /**
     * isTimeOut and isBidTimeOut make notifyBidPrice drop prices that arrive after a timer fired;
     * isTimeOutSuccess marks a success that came after the request timeout.
     */
    protected boolean isTimeOut, isBidTimeOut, isTimeOutSuccess;
    protected boolean canReportData = true, canReportBidding = true;
    /**
     * The floor a bid must beat in notifyBidPrice, and also a bidder's configured price in
     * getConfigAdPrice; it is 0 until setFloorPrice is called.
     */
    protected double floorPrice;
    protected String creativeId;
    protected ExploreResultHolder.ExploreResult customExploreReportMeta;

    public int reLoadTime;
    public boolean reloading;
    public double second_max_bid_price;
    public double second_max_bid_price_backup;

    /**
     * Every timer and every off-main-thread listener call is posted to this main-thread handler;
     * the runnables are fields, so removeCallbacks cancels exactly the ones posted here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdzConfig newAdzConfig;
    private PlatConfig newPlatConfig;
    /**
     * WTF is the waterfall default; any other value makes isBidding true, and C2S selects the
     * client-side paths.
     */
    private AdsBidType biddingType = AdsBidType.WTF;
    private double bidAdPrice;
    private double losePrice;
    private int losePlat = -1;
    private double maxSecondPrice, maxSecondPriceBackUp;
    private int reqOutTime = DEFAULT_REQ_OUT_TIME;
    private boolean canReload = true, canExplore = true;
    private boolean isOutPlatC2SShowAdapter;
    /**
     * Set by receiveBidResult and cleared by handleBidder, so checkReceiveBidResult reports each
     * bid round's result at most once.
     */
    private boolean bidResultReceived;
    private boolean canFinishBanner = true;
    private boolean joinShowComparePrice;
    private boolean showFailMainPlat;
    /**
     * -1 until setExplorePrice is called; postBannerExploreMonitor only logs it.
     */
    private double explorePrice = -1;
    private int showType = -1;
    private long showTime;
    /**
     * 0 until the first success, so isReachMaxCacheTime is true for an adapter that never loaded.
     */
    private long loadSuccessTime;
    private long startRotaRequestTime;
    private List<HashMap<String, Object>> maxPriceSuccessPlat;
    private PlatExtraParam platExtraParam;
    private AdQualityReportContext adQualityReportContext;

    private final Runnable timeDownRunnable = new Runnable() {
        @Override
        public void run() {
            // A request already settled by success or failure ignores the timer, so a late firing
            // cannot turn a success into a failure.
            if (mState != STATE_REQUEST) {
                return;
            }
            mState = STATE_FAIL;
            isTimeOut = true;
            log("request time out");
            requestTimeOut();
            reportTimeOutFail();
            // A client-side bidder that loads to get its price reports the timeout through
            // onBidPrice as a bid of 0, not through onReceiveAdFailed.
            if (isC2SBidding() && !isPreLoadBid()) {
                // the ad still loading may be kept for the next request
                requestC2STimeOut();
                setBidAdPrice(0);
                callListener(() -> coreListener.onBidPrice(AdAdapter.this));
                return;
            }
            // Waterfall and pre-load bid adapters report the timeout as a failed load with the
            // message time out.
            callListener(() -> coreListener.onReceiveAdFailed(AdAdapter.this, "time out"));
        }
    };

    private final Runnable bidTimeDownRunnable = new Runnable() {
        @Override
        public void run() {
            // From here on notifyBidPrice drops every price, so a bid that arrives late cannot
            // replace the 0 reported now.
            isBidTimeOut = true;
            setBidAdPrice(0);
            // The missing bid counts as a failed request in the platform's request-interval
            // record.
            recordAdReqInterReceiveMessage(false);
            callListener(() -> coreListener.onBidPrice(AdAdapter.this));
        }
    };

    private final Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before handle runs, so an adapter reloading from here is no
            // longer marked as waiting.
            reloading = false;
            handle(0);
        }
    };

    public AdAdapter() {
    }

    /**
     * No config change is pending after construction; reSetConfig stores one for the next handle.
     */
    protected AdAdapter(ViewGroup rootView, Context ctx, AdzConfig adzConfig, PlatConfig platConfig, InterstitialAdCallback listener) {
        this.rootView = rootView;
        this.ctx = ctx;
        this.adzConfig = adzConfig;
        this.adPlatConfig = platConfig;
        this.coreListener = listener;
    }

    // ---- what a concrete adapter does

    public abstract boolean startRequestAd();

    /**
     * Loaded once a request has succeeded; an adapter whose SDK knows better asks it.
     */
    public boolean isLoaded() {
        // True only in STATE_SUCCESS, so a closed ad (back to START) or a timed-out one reads as
        // not loaded.
        return getStateSuccess();
    }

    public abstract void startShowAd();

    public abstract void onFinishClearCache();

    public void startShowAd(NativeAdContainer.AdShowView showView) {
        startShowAd();
    }

    public boolean handle(int order) {
        // Any pending config from reSetConfig is applied first, so the load that follows uses it.
        setNewConfig();
        if (isC2SBidding() && !isPreLoadBid()) {
            // A client-side bid has loaded its ad while bidding; showing it needs no new load.
            reportRequestAd();
            // The ad already loaded during handleBidder; notifyRequestAdSuccess accepts this call
            // in any state, because a bidder is not held to STATE_REQUEST.
            notifyRequestAdSuccess();
            return true;
        }
        return startLoad();
    }

    private boolean startLoad() {
        // The flags of the previous request are cleared before the new one starts, so an old
        // timeout cannot drop a new price.
        isTimeOut = false;
        isTimeOutSuccess = false;
        mState = STATE_START;
        // Without a usable context the request fails and no listener is called.
        if (ctx == null || (ctx instanceof Activity && ((Activity) ctx).isFinishing())) {
            mState = STATE_FAIL;
            return false;
        }
        // Only waterfall adapters are held to the request interval and the daily cap; a limited
        // request fails, and the listener hears request limited.
        if (!isBidding() && (!canReqInterAd() || !canShowFourLimit())) {
            mState = STATE_FAIL;
            notifyListenerFailed("request limited");
            return false;
        }
        mState = STATE_REQUEST;
        setRotaRequestTime();
        // Removing the timer first keeps one timer per adapter, even if handle is called again
        // while a request is open.
        mainHandler.removeCallbacks(timeDownRunnable);
        mainHandler.postDelayed(timeDownRunnable, getReqOutTime());
        // startRequestAd returning true means the load began; its result arrives later through the
        // notify methods.
        if (startRequestAd()) {
            if (isCacheRequest()) {
                reportRequestAd();
            }
            // Waterfall requests are counted under key suffix 0, next to fills (1) and shows (2),
            // which the notify methods count.
            if (getBiddingType() == AdsBidType.WTF) {
                setNumCount(0);
            }
            return true;
        }
        // A load that could not start fails at once: a waterfall adapter tells no one, while a
        // client-side bidder reports its current price, which is 0 when the load was started from
        // handleBidder.
        mainHandler.removeCallbacks(timeDownRunnable);
        mState = STATE_FAIL;
        if (isC2SBidding()) {
            callListener(() -> coreListener.onBidPrice(AdAdapter.this));
        }
        return false;
    }

    /**
     * Starts one bid round. Example for a pre-load client-side bid with reqOutTime 10000:
     * preLoadBid returns a request, the bid request is reported, and the bid timer fires after 10
     * seconds unless notifyBidPrice cancels it. With a null request the timer fires at once and
     * the price stays 0.
     */
    public BidRequest handleBidder() {
        isBidTimeOut = false;
        isTimeOut = false;
        bidResultReceived = false;
        setBidAdPrice(0);
        BidRequest bidRequest = preLoadBid();
        if (bidRequest != null) {
            notifyBidPriceRequest();
        }
        if (isC2SBidding()) {
            if (isPreLoadBid()) {
                mainHandler.postDelayed(bidTimeDownRunnable, bidRequest != null ? getReqOutTime() : 0);
            } else {
                // A client-side bid without a pre-load request loads its ad now, and its price
                // comes with the loaded ad through notifyRequestAdSuccess(double).
                startLoad();
            }
        }
        // The request, or null when the adapter has none, goes back to the caller.
        return bidRequest;
    }

    protected BidRequest preLoadBid() {
        return null;
    }

    protected boolean isPreLoadBid() {
        return false;
    }

    public void onBidResult(BidResult bidResult) {
    }

    public void stopLoad() {
        // Both timers and any reload are cancelled, and an open request becomes FAIL without
        // telling the listener, so its later failure callback is dropped.
        mainHandler.removeCallbacks(timeDownRunnable);
        mainHandler.removeCallbacks(bidTimeDownRunnable);
        stopReload();
        if (mState == STATE_REQUEST) {
            mState = STATE_FAIL;
        }
    }

    public void finish() {
        // The timers stop before the subclass clears its cache, so no timer fires on a cleared
        // adapter.
        stopLoad();
        onFinishClearCache();
    }

    /**
     * Hook run when the request timer fires, before the listener is told; the base version does
     * nothing.
     */
    public void requestTimeOut() {
    }

    /**
     * Hook for a timed-out client-side load, run before its bid of 0 is reported.
     */
    public void requestC2STimeOut() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void addFullScreenView() {
    }

    public void switchRootView(View view) {
        // A view that is not a ViewGroup leaves rootView as it was.
        if (view instanceof ViewGroup) {
            rootView = (ViewGroup) view;
        }
    }

    public void notifyShowTimeOut() {
        log("show time out");
    }

    // ---- results to the controller

    protected void callListener(Runnable call) {
        // Without a listener, every result is dropped.
        if (coreListener == null) {
            return;
        }
        // On the main thread the call runs before this method returns; from another thread it is
        // posted and runs later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            mainHandler.post(call);
        }
    }

    private void notifyListenerFailed(String error) {
        callListener(() -> coreListener.onReceiveAdFailed(AdAdapter.this, error));
    }

    public void notifyRequestAdSuccess() {
        // A bidding adapter that loaded while bidding is settled again when it is shown.
        if (mState != STATE_REQUEST && !isBidding()) {
            // A waterfall success after a timeout or failure is dropped here;
            // notifyWFRequestAdSuccessWithTimeOut is the way to still count it.
            log("notifyRequestAdSuccess after the request settled");
            return;
        }
        mState = STATE_SUCCESS;
        // Starts the cache age that isReachMaxCacheTime checks.
        loadSuccessTime = System.currentTimeMillis();
        mainHandler.removeCallbacks(timeDownRunnable);
        reportRequestAdScucess();
        // Waterfall fills are counted under suffix 1 and close the request interval as a success.
        if (getBiddingType() == AdsBidType.WTF) {
            setNumCount(1);
            recordAdReqInterReceiveMessage(true);
        }
        callListener(() -> coreListener.onReceiveAdSuccess(AdAdapter.this));
    }

    /**
     * A client-side bid that comes with its loaded ad gives its price here.
     */
    public void notifyRequestAdSuccess(double bidPrice) {
        // Only the price is passed on; the state is left as it is until handle calls
        // notifyRequestAdSuccess, and a client-side price accepted by notifyBidPrice cancels the
        // request timer, so the timer cannot fail the load in between.
        notifyBidPrice(bidPrice);
    }

    /**
     * A request that succeeds after its timeout still counts as a success.
     */
    public void notifyWFRequestAdSuccessWithTimeOut() {
        isTimeOutSuccess = true;
        // Example: the timer fired (FAIL, with isTimeOut true) and the ad then loads; the state
        // goes back to REQUEST so that notifyRequestAdSuccess accepts it.
        if (mState == STATE_FAIL && isTimeOut) {
            mState = STATE_REQUEST;
        }
        notifyRequestAdSuccess();
    }

    public void notifyRequestAdFail(String error) {
        // A failure that arrives after success, timeout or stopLoad is only logged.
        if (mState != STATE_REQUEST) {
            log("notifyRequestAdFail after the request settled: " + error);
            return;
        }
        mState = STATE_FAIL;
        mainHandler.removeCallbacks(timeDownRunnable);
        log("notifyRequestAdFail " + error);
        // A client-side bidder that loads to get its price reports a failed load as a bid of 0,
        // not as a failed ad.
        if (isC2SBidding() && !isPreLoadBid()) {
            setBidAdPrice(0);
            recordAdReqInterReceiveMessage(false);
            callListener(() -> coreListener.onBidPrice(AdAdapter.this));
            return;
        }
        // Only waterfall adapters record the failure for the request interval; every adapter that
        // gets this far reports it and tells the listener.
        if (!isBidding()) {
            recordAdReqInterReceiveMessage(false);
        }
        reportRequestAdFail(error);
        notifyListenerFailed(error);
    }

    public void notifyRequestAdFail(int code, String error) {
        notifyRequestAdFail(code + " " + error);
    }

    public void notifyBidPrice(double bidPrice) {
        // Prices after a timeout, or on a waterfall adapter, are dropped.
        if (!isBidding() || isBidTimeOut || isTimeOut) {
            return;
        }
        // Once a client-side price is in, both timers are cancelled so that neither can overwrite
        // it.
        if (isC2SBidding()) {
            mainHandler.removeCallbacks(bidTimeDownRunnable);
            mainHandler.removeCallbacks(timeDownRunnable);
        }
        // Example with a floor of 0.5: a bid of 0.8 is kept and reported. A bid of 0.3 is
        // reported, told it lost at a price between 0.5 and 0.51 with reason wtf, and reset to 0.
        // A bid of 0 is reported as failed. Each case then calls onBidPrice with the stored price,
        // so the controller sees 0.8, 0 or 0.
        setBidAdPrice(bidPrice);
        // Only a bid above the floor takes part; a lower one is told it lost at the floor.
        if (bidPrice > floorPrice) {
            notifyBidPriceRequestSuccess();
        } else {
            if (bidPrice > 0) {
                notifyBidPriceRequestSuccess();
                // Reporting the loss here sets bidResultReceived, so a later checkReceiveBidResult
                // in this round is dropped.
                receiveBidResult(false, floorPrice + Math.random() / 100, "wtf", new HashMap<String, Object>());
            } else {
                notifyReportBidPriceRequestFail("price 0");
            }
            setBidAdPrice(0);
        }
        callListener(() -> coreListener.onBidPrice(AdAdapter.this));
    }

    public void notifyShowAd() {
        if (getBiddingType() == AdsBidType.WTF) {
            // Waterfall shows are counted under suffix 2, which getShowNumPercent reads.
            setNumCount(2);
        }
        reportShowAd(creativeId, 0);
        callListener(() -> coreListener.onShowAd(AdAdapter.this));
    }

    public void notifyClickAd() {
        reportClickAd();
        callListener(() -> coreListener.onClickAd(AdAdapter.this));
    }

    public void notifyCloseAd() {
        adsOnInsertCloseNewEvent();
        // The state goes back to START after a close, so isLoaded turns false and the adapter can
        // be loaded again.
        mState = STATE_START;
        callListener(() -> coreListener.onCloseAd(AdAdapter.this));
    }

    public void notifyShowAdError(int code, String message) {
        // A show error is only reported; the controller is not told.
        reportShowAdError(code, message);
    }

    /**
     * Win or loss notice of a server-side bid, with the urls of the bid result.
     */
    public void notifyDisplayWinner(boolean isWinner, String nurl, String lurl, double price, String reason) {
        log("notifyDisplayWinner win " + isWinner + " price " + price + " reason " + reason + " url " + (isWinner ? nurl : lurl));
        // The win url is sent on a win and the loss url on a loss; price and reason are only
        // logged.
        sendNotice(isWinner ? nurl : lurl);
    }

    public void notifyAdDisplay(String burl, double price) {
        log("notifyAdDisplay price " + price + " burl " + burl);
        // The billing url of a shown bid is sent once per call.
        sendNotice(burl);
    }

    /** A notice url of a bid result, as given: one GET on the app's request queue, never cached. */
    private void sendNotice(String url) {
        // A bid result without that url sends nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> log("notice sent " + url),
                error -> log("notice failed " + url + " " + error));
        request.setShouldCache(false);
        // The request goes on the app-wide Volley queue built from ctx, and its response body is
        // only logged.
        VolleySingleton.getInstance(ctx).addToRequestQueue(request);
    }

    // ---- config and identity

    public void reSetConfig(AdzConfig adzConfig, PlatConfig platConfig) {
        // The new config is held until the next handle or setNewConfig, so a request in flight
        // keeps the config it started with.
        newAdzConfig = adzConfig;
        newPlatConfig = platConfig;
    }

    public void setNewConfig() {
        // The pair is applied only when a plat config is pending, and both are then cleared, so
        // each change applies once.
        if (newPlatConfig != null) {
            adzConfig = newAdzConfig;
            adPlatConfig = newPlatConfig;
            newAdzConfig = null;
            newPlatConfig = null;
        }
    }

    public PlatConfig getNewAdPlatConfig() {
        return newPlatConfig;
    }

    public AdzConfig getAdzConfig() {
        return adzConfig;
    }

    public PlatConfig getAdPlatConfig() {
        return adPlatConfig;
    }

    public String getAdzCode() {
        return adzConfig.adzCode;
    }

    public String getPlatAdzCodeAdzTypeKey() {
        // Example: plat 12, slot code home and type 2 give 12_home_2.
        return getAdPlatId() + "_" + adzConfig.adzCode + "_" + adzConfig.adzType;
    }

    public int getAdPlatId() {
        return adPlatConfig.platId;
    }

    /**
     * The group id is the priority itself.
     */
    public int getAdGroupId() {
        return adPlatConfig.priority;
    }

    public int getAdPriority() {
        return adPlatConfig.priority;
    }

    /**
     * Cache key of a waterfall adapter: the hundreds give its priority group, the rest its weight,
     * and the plat id keeps two platforms of one group apart.
     */
    public Double getAdPriorityPercent() {
        // Example: priority 3, percent 40 and plat id 12 give 340.000012.
        return adPlatConfig.priority * 100 + adPlatConfig.percent + adPlatConfig.platId / 1000000.0;
    }

    public int getPriceAdzPlat() {
        return adPlatConfig.adzPlat;
    }

    public int getAdQualityAdzPlat() {
        return adPlatConfig.adzPlat;
    }

    /**
     * Shows so far over the platform's weight; the lower, the more this platform is due.
     */
    public Double getShowNumPercent() {
        // A weight of 0 or below counts as 1, so the division never uses 0; for example, 6 shows
        // at weight 20 give 0.3.
        double percent = adPlatConfig.percent > 0 ? adPlatConfig.percent : 1;
        return AdCacheManager.getInstance().getNumCount(adzConfig.adzId + "_" + adPlatConfig.platId + "_2") / percent;
    }

    public void setNumCount(int type) {
        // The counter key is adzId_platId_type; the waterfall paths here use type 0 for requests,
        // 1 for fills and 2 for shows.
        AdCacheManager.getInstance().addNumCount(adzConfig.adzId + "_" + adPlatConfig.platId + "_" + type);
    }

    public int getShowOutTime() {
        // The config gives seconds, so 2.5 becomes 2500 ms, while 0 or less falls back to 4000 ms.
        return adPlatConfig.showOutTime > 0 ? (int) (adPlatConfig.showOutTime * 1000) : DEFAULT_SHOW_OUT_TIME;
    }

    public void setReqOutTime(int ms) {
        reqOutTime = ms;
    }

    public int getReqOutTime() {
        return reqOutTime;
    }

    public boolean isMaxPlat() {
        return AdPlatManager.getInstance().isMaxId(getAdPlatId());
    }

    public List<HashMap<String, Object>> getMaxPriceSuccessPlat() {
        return maxPriceSuccessPlat;
    }

    public void setMaxPriceSuccessPlat(List<HashMap<String, Object>> list) {
        maxPriceSuccessPlat = list;
    }

    public int getMaxPricePlatId(AdNetworkConfig networkConfig) {
        // Without a network config this falls back to the adapter's own plat id, as
        // getMaxPriceAdzPlat does for adzPlat.
        return networkConfig != null ? networkConfig.platformId : getAdPlatId();
    }

    public int getMaxPriceAdzPlat(AdNetworkConfig networkConfig) {
        return networkConfig != null ? networkConfig.adzPlat : getPriceAdzPlat();
    }

    // ---- state

    public boolean getStateStart() {
        return mState == STATE_START;
    }

    public boolean getStateRequest() {
        return mState == STATE_REQUEST;
    }

    public boolean getStateSuccess() {
        return mState == STATE_SUCCESS;
    }

    public boolean getStateFail() {
        return mState == STATE_FAIL;
    }

    public void setStateStart() {
        // Sets the state without touching the timers, unlike stopLoad.
        mState = STATE_START;
    }

    public void setLoadFail() {
        mState = STATE_FAIL;
    }

    public void reLoad(long delayMs) {
        // A new reload replaces any pending one; reloading stays true until it runs or stopReload
        // clears it.
        reloading = true;
        mainHandler.removeCallbacks(reloadRunnable);
        mainHandler.postDelayed(reloadRunnable, delayMs);
    }

    public void stopReload() {
        reloading = false;
        mainHandler.removeCallbacks(reloadRunnable);
    }

    public void setCanReload(boolean canReload) {
        this.canReload = canReload;
    }

    public boolean canReload() {
        return canReload;
    }

    public void setCanExplore(boolean canExplore) {
        this.canExplore = canExplore;
    }

    public boolean canExplore() {
        return canExplore;
    }

    /**
     * The daily request cap of the platform on this slot.
     */
    public boolean canShowFourLimit() {
        // Checked only for waterfall requests in startLoad; reportRequestAd adds to the
        // ReqLimitManager count for this slot and platform.
        return ReqLimitManager.getInstance().canReqMaxNum(adzConfig, adPlatConfig.timesLimit, getAdPlatId());
    }

    /**
     * The pause between requests after a failed one.
     */
    public boolean canReqInterAd() {
        // The configured interval is cast to int before the check, so any fraction is dropped.
        return AdPlatManager.getInstance().canReqInterAd(getAdPlatId(), adzConfig.adzType, adzConfig.adzId, (int) adPlatConfig.reqInter);
    }

    public boolean canShowOrCacheLoad() {
        return true;
    }

    public boolean isReachMaxCacheTime() {
        // True once 30 minutes (1,800,000 ms) have passed since the last success, and always true
        // before any success.
        return System.currentTimeMillis() - loadSuccessTime > MAX_CACHE_TIME;
    }

    public boolean isCacheRequest() {
        return true;
    }

    public boolean isCanReportWFUserValueGroup() {
        return false;
    }

    // ---- banner and show bookkeeping

    public void setShowTime(long time) {
        showTime = time;
    }

    public long getShowBannerTime() {
        return showTime;
    }

    public void setCanFinishBanner(boolean canFinish) {
        canFinishBanner = canFinish;
    }

    protected boolean canFinishBanner() {
        return canFinishBanner;
    }

    public boolean isBannerBiddingRetry() {
        // True only for the exact string 1 under Bidding_Retry; with no custom params the result
        // is false.
        return adPlatConfig.customParams != null && "1".equals(adPlatConfig.customParams.get("Bidding_Retry"));
    }

    public boolean isJoinShowComparePrice() {
        return joinShowComparePrice;
    }

    public void setJoinShowComparePrice(boolean join) {
        joinShowComparePrice = join;
    }

    public void setExplorePrice(double price) {
        explorePrice = price;
    }

    public double getExplorePrice() {
        return explorePrice;
    }

    public void setShowType(int type) {
        showType = type;
    }

    public int getShowType() {
        return showType;
    }

    public void postBannerExploreMonitor() {
        log("explore request at " + explorePrice);
    }

    public void removeBannerExploreMonitor() {
        log("explore request dropped");
    }

    public double getAdmobSDKPrice() {
        return 0;
    }

    public double getSDKPrice() {
        return 0;
    }

    public double getBidOrWfFloorPrice() {
        return getConfigAdPrice();
    }

    public void setShowFailMainPlat(boolean showFailMainPlat) {
        this.showFailMainPlat = showFailMainPlat;
    }

    // ---- price and bidding

    public Double getAdPrice() {
        // A bidder gives its last bid price, which is 0 before a bid or after a loss below the
        // floor; a waterfall adapter gives its configured price.
        return isBidding() ? bidAdPrice : adPlatConfig.price;
    }

    /**
     * The configured price: a bidder's floor, else the platform's price.
     */
    public double getConfigAdPrice() {
        return isBidding() ? floorPrice : adPlatConfig.price;
    }

    public void setBidAdPrice(double price) {
        bidAdPrice = price;
    }

    public AdsBidType getBiddingType() {
        return biddingType;
    }

    public void setBiddingType(AdsBidType type) {
        biddingType = type;
    }

    public boolean isBidding() {
        // A null type counts as waterfall, like WTF.
        return biddingType != null && biddingType != AdsBidType.WTF;
    }

    public boolean isC2SBidding() {
        return biddingType == AdsBidType.C2S;
    }

    /**
     * A client-side bidder whose price comes with its loaded ad.
     */
    public boolean isRequestAndLoad() {
        return isC2SBidding() && !isPreLoadBid();
    }

    public boolean isRequestingC2SInstanceAds() {
        return false;
    }

    public void setFloorPrice(double price) {
        floorPrice = price;
    }

    public void receiveBidResult(boolean isWinner, double price, String reason, Map<String, Object> ext) {
        // Marks the round as answered for checkReceiveBidResult; apart from that, the base version
        // only logs.
        bidResultReceived = true;
        log("receiveBidResult win " + isWinner + " price " + price + " reason " + reason);
    }

    /**
     * Tells the bid result once per bid round; later calls are dropped.
     */
    @SuppressWarnings("unchecked")
    public void checkReceiveBidResult(boolean isWinner, double price, String reason, Map<String, ?> ext) {
        if (bidResultReceived) {
            return;
        }
        // The map is passed on as it is, through an unchecked cast to Map<String, Object>.
        receiveBidResult(isWinner, price, reason, (Map<String, Object>) ext);
    }

    public void notifyBidPriceHeigh() {
        log("bid price highest " + getAdPrice());
    }

    public void setLosePlat(int platId) {
        losePlat = platId;
    }

    public int getLosePlat() {
        return losePlat;
    }

    public void setLosePrice(double price) {
        losePrice = price;
    }

    public double getLosePrice() {
        return losePrice;
    }

    public void setIsOutPlatC2SShowAdapter(boolean isOut) {
        isOutPlatC2SShowAdapter = isOut;
    }

    public boolean isOutPlatC2SShowAdapter() {
        return isOutPlatC2SShowAdapter;
    }

    public void setMaxSecondPrice(double price) {
        maxSecondPrice = price;
    }

    public double getMaxSecondPrice() {
        return maxSecondPrice;
    }

    public void setMaxSecondPriceBackUp(double price) {
        maxSecondPriceBackUp = price;
    }

    public double getMaxSecondPriceBackUp() {
        return maxSecondPriceBackUp;
    }

    public void setSecondPriceMax(double secondPrice, double secondPriceBackUp, int adzPlat) {
        // Only the two prices are stored, in the public fields.
        second_max_bid_price = secondPrice;
        second_max_bid_price_backup = secondPriceBackUp;
    }

    public void setCustomExploreReportMeta(ExploreResultHolder.ExploreResult meta) {
        customExploreReportMeta = meta;
    }

    public void setAdQualityReportContext(AdQualityReportContext context) {
        adQualityReportContext = context;
    }

    /** The quality context of this show goes with its revenue report. */
    public void fillAdQualityReportContext(MaxReportManager.PurchaseReportData data) {
        // Passes whatever context setAdQualityReportContext stored, or null if none was set.
        data.setAdQualityReportContext(adQualityReportContext);
    }

    public PlatExtraParam getPlatExtraParam() {
        return platExtraParam;
    }

    public void setPlatExtraParam(PlatExtraParam param) {
        platExtraParam = param;
    }

    protected int getMediationType() {
        return 0;
    }

    protected String getAdNetworkName() {
        return "";
    }

    protected AdNetworkConfig getAdNetworkConfig() {
        return null;
    }

    public String getLoadNetWorkName() {
        return getAdNetworkName();
    }

    public Integer getMaxExchangePlatId() {
        return null;
    }

    public HashMap<String, Object> getExtraReportParameter() {
        // Each call returns a new empty map; an adapter that overrides this adds its own entries.
        return new HashMap<>();
    }

    public HashMap<String, Object> getExtraCreativeInfo(int type) {
        return new HashMap<>();
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void setRotaRequestTime() {
        startRotaRequestTime = System.currentTimeMillis();
    }

    public void setStartRotaRequestTime(long time) {
        startRotaRequestTime = time;
    }

    public long getStartRotaRequestTime() {
        return startRotaRequestTime;
    }

    public void saveUserValueGroupPrice(double price) {
        log("user value group price " + price);
    }

    // ---- reports to the maker's back end, through the statistics

    public void recordAdReqInterReceiveMessage(boolean success) {
        // The outcome is recorded in AdPlatManager per platform and slot; canReqInterAd asks the
        // same manager.
        AdPlatManager.getInstance().recordReqInterResult(getAdPlatId(), adzConfig.adzId, success);
    }

    public void reportRequestAd() {
        // Each reported request also counts once toward the daily cap that ReqLimitManager keeps.
        ReqLimitManager.getInstance().addReqNum(adzConfig, getAdPlatId());
        log("request");
        report("ad_request");
    }

    public void reportUnionRequest() {
        log("union request");
        report("ad_union_request");
    }

    public void reportChildBidRequest() {
        log("child bid request");
        report("ad_child_bid_request");
    }

    public void reportUnionBidRequest() {
        log("union bid request");
        report("ad_union_bid_request");
    }

    public void reportUnionBidRequestSuccess(double price) {
        log("union bid request success " + price);
        report("ad_union_bid_request_success", "price", price);
    }

    public void reportAdvPrice(String price, int type) {
        log("adv price " + price + " type " + type);
        report("ad_adv_price", "price", price, "type", type);
    }

    public void reportUnionAdvPrice(String price) {
        log("union adv price " + price);
        report("ad_union_adv_price", "price", price);
    }

    public void reportFilledValueEvent(String network, String childPid, double revenue) {
        log("filled " + network + " " + childPid + " " + revenue);
        report("ad_filled_value", "network", network, "childPid", childPid, "revenue", revenue);
    }

    public void reportMaxBidPriceRequestSuccess(List<HashMap<String, Object>> plats, String network, String pid) {
        log("max bid price " + plats + " " + network + " " + pid);
        report("ad_max_bid_price", "plats", plats, "network", network, "pid", pid);
    }

    public void reportTimeOutFail() {
        log("time out fail");
        report("ad_time_out_fail");
    }

    public void reportRequestAdFail(String error) {
        log("request fail " + error);
        report("ad_request_fail", "error", error);
    }

    public void reportRequestAdScucess() {
        log("request success");
        report("ad_request_success");
    }

    public void reportClickAd() {
        log("click");
        report("ad_click");
    }

    public void reportShowAd(String creativeId, int order) {
        log("show " + creativeId);
        // The creative info is built with the plat id as its type argument.
        report("ad_show", "creativeId", creativeId, "order", order, "creativeInfo", getExtraCreativeInfo(getAdPlatId()));
    }

    public void reportShowAdError(int code, String message) {
        log("show error " + code + " " + message);
        report("ad_show_error", "code", code, "message", message);
    }

    public void notifyBidPriceRequestSuccess() {
        log("bid price " + getAdPrice());
        // The reported price is getAdPrice at this moment, so the price must be set before the
        // call.
        report("ad_bid_price", "price", getAdPrice());
    }

    public void notifyReportBidPriceRequestFail(String reason) {
        log("bid price fail " + reason);
        report("ad_bid_price_fail", "reason", reason);
    }

    public void notifyBidPriceRequest() {
        log("bid request");
        report("ad_bid_request");
    }

    public void adsOnInsertCloseNewEvent() {
        log("close");
        report("ad_close");
    }

    /** One report event to the statistics: the slot, the plat id and the given names and values. */
    private void report(String event, Object... namesAndValues) {
        HashMap<String, Object> params = new HashMap<>();
        // Arguments come as name, value pairs; for example, report(ad_adv_price, price, 1.2, type,
        // 3) gives {price=1.2, type=3} plus the slot code and plat id, and an odd trailing name is
        // ignored.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            params.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        // The slot code and plat id are put last, so they replace any pair with the same name.
        params.put("adzCode", adzConfig.adzCode);
        params.put("platId", getAdPlatId());
        StatisticHelper.trackEvent(event, params, 1);
    }

    private void log(String msg) {
        // Each line is prefixed with the subclass name and the plat id, or -1 when there is no
        // plat config.
        LogUtil.LogDByDebug(getClass().getSimpleName() + " " + (adPlatConfig != null ? adPlatConfig.platId : -1) + " " + msg);
    }
}
