/*
 * Base class for interstitial ad adapters that runs one load attempt and turns the subclass's raw
 * results into listener callbacks and bidding prices. startLoadHotSplash checks its preconditions,
 * sets mState to STATE_REQUEST, arms a timeout and calls startRequestAd on a pool thread. Success
 * and failure reports are posted to a main-looper handler, held back when they arrive soon after
 * the request started, and guarded by mState so that only the first result counts. C2S bidding
 * adapters report a price through notifyBidPrice, and their load failures and timeouts become a
 * zero price instead of a failure callback.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ads.adapters.AdAdapter;
import com.common.common.utils.DateUtil;
import com.jh.utils.LogUtil;
import com.utils.AdsBidType;

import bidding.BidRequest;
import common.AdCacheManager;
import config.AdzConfig;
import config.InterstitialAdConfig;
import config.PlatConfig;
import listener.InterstitialAdCallback;
import threading.ThreadPoolUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseInterstitialAdapter extends AdAdapter {

    /**
     * Bound to the main looper, so the timeouts and delayed results posted here all run on the
     * main thread; stopLoad clears everything queued on it.
     */
    private Handler mHandler;
    /**
     * Null when the four-argument constructor is used, in which case addAdView drops every view.
     */
    public ViewGroup rootView;

    /**
     * Start time of the current request, set in startLoadHotSplash; results arriving less than 500
     * ms after it are held back.
     */
    private long mFirstRequestTime;
    /**
     * Once set by stopLoad it is never reset here, so every later startLoadHotSplash fails at
     * once.
     */
    private boolean mStopLoad = false;

    public BaseInterstitialAdapter(Context ctx, InterstitialAdConfig adzConfig, PlatConfig platConfig, InterstitialAdCallback coreListener) {
        this(null, ctx, adzConfig, platConfig, coreListener);
    }

    public BaseInterstitialAdapter(ViewGroup rootView, Context ctx, AdzConfig adzConfig, PlatConfig platConfig, InterstitialAdCallback coreListener) {
        this.ctx = ctx;
        this.rootView = rootView;
        this.adzConfig = adzConfig;
        this.adPlatConfig = platConfig;
        this.mHandler = new Handler(Looper.getMainLooper());
        this.coreListener = coreListener;
    }

    @Override
    public void notifyRequestAdSuccess() {
        long time;
        long nowTime = System.currentTimeMillis();
        // Example: request at t=1000 and success at t=1200 gives 200 < 500, so the result waits a
        // full 500 ms, not the remaining 300; at t=1600 it is posted with 0 delay, which still
        // makes it asynchronous.
        if (nowTime - mFirstRequestTime >= 500) {
            time = 0L;
        } else {
            time = 500L;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delaySuccess();
            }
        }, time);
    }

    @Override
    public Double getShowNumPercent() {
        LogUtil.LogDByDebug("adPlatConfig.percent : " + adPlatConfig.percent);
        // Divides the cached count stored under the key "adzId_platId_2" by the platform's
        // configured percent.
        return AdCacheManager.getInstance().getNumCount(adzConfig.adzId + "_" + adPlatConfig.platId + "_2") / adPlatConfig.percent;
    }

    /**
     * Posted with getReqOutTime() when a request starts; delaySuccess, delayFail and a C2S price
     * remove it, so it only runs if none of them came first.
     */
    private Runnable TimeDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isBidding()) {
                recordAdReqInterReceiveMessage(false);
            }
            LogUtil.LogDByDebug("TimeDownRunnable run inter : " + adPlatConfig.platId);
            if (isBidding() && !isPreLoadBid()) {
                isTimeOut = true;
                // the ad still loading may be kept for the next request
                requestC2STimeOut();
                setBidAdPrice(0);
                if (coreListener != null) {
                    coreListener.onBidPrice(BaseInterstitialAdapter.this);
                }
            }
            // The zero price above is sent whatever the state; only the failure handling below is
            // guarded against a result already delivered.
            if (mState != STATE_REQUEST) {
                LogUtil.LogD(this.getClass().getSimpleName() + "splash notifyRequestAdFail 已触发过回调，不重复接收");
                return;
            }
            mState = STATE_FAIL;
            // For C2S outside preload bidding, a timeout is only recorded, with no failure report.
            if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
                //c2s 超时直接回传0;
                recordAdReqInterReceiveMessage(false);
                return;
            }
            reportTimeOutFail();
        }
    };

    /**
     * Posted by handleBidder for C2S preload bidding; if no price arrives first, it ends the bid
     * round with price 0.
     */
    private Runnable BidTimeDownRunnable = new Runnable() {
        @Override
        public void run() {
            isBidTimeOut = true;
            LogUtil.LogDByDebug("TimeDownBideRequestRunnable run inter : " + adPlatConfig.platId);
            setBidAdPrice(0);
            if (coreListener != null) {
                coreListener.onBidPrice(BaseInterstitialAdapter.this);
            }
            recordAdReqInterReceiveMessage(false);
        }
    };

    public abstract boolean startRequestAd();

    @Override
    public abstract boolean isLoaded();

    @Override
    public abstract void startShowAd();

    public abstract void onFinishClearCache();

    public double getCountDown() {
        double value = ((InterstitialAdConfig) adzConfig).countDown;
        // A negative countdown falls back to 5; zero is kept as is.
        if (value < 0) {
            value = 5;
        }
        return value;
    }

    public void addAdView(View child) {
        // Full width, 50 dp high; MATCH_PARENT equals -1, the same value as RelativeLayout.TRUE,
        // so the rule centres the child.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DateUtil.dp2px(ctx, 50));
        rp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addAdView(child, rp);
    }

    /**
     * Replaces whatever rootView holds instead of adding to it, and does nothing after a timeout
     * or when the view or rootView is null.
     */
    public void addAdView(final View child, final RelativeLayout.LayoutParams rp) {
        if (isTimeOut) {
            LogUtil.LogDByDebug("请求超时 舍弃 不加载");
            return;
        }
        if (child == null) {
            LogUtil.LogDByDebug(this.getClass().getSimpleName() + "addAdView adView is null");
            return;
        }
        if (rootView == null) {
            LogUtil.LogDByDebug(this.getClass().getSimpleName() + "addAdView rootView is null");
            return;
        }
        boolean is_mainThread = Looper.myLooper() == Looper.getMainLooper();
        if (is_mainThread) {
            rootView.removeAllViews();
            rootView.addView(child, rp);
        } else {
            // Off the main thread ctx must be an Activity; if it is finishing, the view is dropped
            // without a log.
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootView.removeAllViews();
                        rootView.addView(child, rp);
                    }
                });
            }
        }
    }

    /**
     * 延迟失败处理
     */
    private void delayFail(String error) {
        if (mState != STATE_REQUEST) {
            LogUtil.LogD(this.getClass().getSimpleName() + "inter notifyRequestAdFail 已触发过回调，不重复接收");
            return;
        }
        mState = STATE_FAIL;
        // Cancels the timeout so it cannot report this request a second time.
        mHandler.removeCallbacks(TimeDownRunnable);
        LogUtil.LogD("" + this.getClass().getSimpleName() + " notifyRequestAdFail:" + error);
        // C2S outside preload bidding turns a load failure into a zero price rather than a failure
        // callback.
        if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
            //c2s 加载失败时回传 0 价格
            setBidAdPrice(0);
            if (coreListener != null) {
                coreListener.onBidPrice(BaseInterstitialAdapter.this);
            }
            recordAdReqInterReceiveMessage(false);
        } else {
            reportRequestAdFail(error);
            if (coreListener != null) {
                coreListener.onReceiveAdFailed(this, error);
            }
        }
        if (!isBidding()) {
            recordAdReqInterReceiveMessage(false);
        }
        // The message argument does not affect the result; this only marks the state as failed.
        setLoadFail("fail");
    }

    @Override
    public void notifyRequestAdFail(final String error) {
        long time;
        long nowTime = System.currentTimeMillis();
        if (nowTime - mFirstRequestTime >= 500) {
            time = 0L;
        } else {
            time = 500L;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayFail(error);
            }
        }, time);
    }

    /**
     * 延迟成功处理
     */
    private void delaySuccess() {
        // Bidding adapters pass even when the state is not STATE_REQUEST, for example when handle
        // calls notifyRequestAdSuccess without starting a request.
        if (mState != STATE_REQUEST && !isBidding()) {
            LogUtil.LogD(this.getClass().getSimpleName() + "inter notifyRequestAdSuccess 已触发过回调，不重复接收");
            return;
        }
        mState = STATE_SUCCESS;
        mHandler.removeCallbacks(TimeDownRunnable);
        LogUtil.LogD("" + this.getClass().getSimpleName() + " notifyRequestAdSuccess");
        if (coreListener != null) {
            coreListener.onReceiveAdSuccess(this);
        }
        reportRequestAdScucess();
        // The WTF count is 1 after a success and is reset to 0 when a request starts.
        if (getBiddingType() == AdsBidType.WTF) {
            setNumCount(1);
            recordAdReqInterReceiveMessage(true);
        }
    }

    public void notifyRequestAdSuccess(double bidPrice) {
        notifyBidPrice(bidPrice);
    }

    public void notifyBidPrice(double bidPrice) {
        // Prices are ignored for non-bidding adapters and after either timeout has fired.
        if (!isBidding() || isBidTimeOut || isTimeOut) {
            return;
        }
        // A C2S price ends both the bid timer and the load timer.
        if (getBiddingType() == AdsBidType.C2S) {
            //C2S场景下取消超时
            mHandler.removeCallbacks(BidTimeDownRunnable);
            mHandler.removeCallbacks(TimeDownRunnable);
        }
        LogUtil.LogDByDebug(" Bidding 返回价格: " + bidPrice + " 底价: " + floorPrice);
        setBidAdPrice(bidPrice);
        // Example with floor 1.0: a bid of 1.5 wins; a bid of 0.8 still reports success but is
        // given a loss at a clear price between 1.0 and 1.01 with reason "wtf", and the price is
        // then reset to 0; a bid of 0 reports failure.
        if (bidPrice > floorPrice) {
            //成功了
            notifyBidPriceRequestSuccess();
        } else {
            if (bidPrice > 0) {
                //bid竞败 通知返回价格以及转换为wtf
                notifyBidPriceRequestSuccess();
                receiveBidResult(false, floorPrice + Math.random() / 100, "wtf", new HashMap<String, Object>());
            } else {
                //无任何价格
                notifyReportBidPriceRequestFail("price 0");
            }
            //竞败后 将价格置为0
            setBidAdPrice(0);
        }
        //价格确定后 通知 coreListener
        if (coreListener != null) {
            // The listener reads the price as set above, so it sees 0 after a loss.
            coreListener.onBidPrice(BaseInterstitialAdapter.this);
        }
    }

    /**
     * 关闭广告
     */
    public void notifyCloseAd() {
        LogUtil.LogD("" + this.getClass().getSimpleName() + " notifyCloseAd");
        adsOnInsertCloseNewEvent();
        // Returns the state to STATE_START after the ad is closed.
        mState = STATE_START;
        if (coreListener != null) {
            coreListener.onCloseAd(this);
        }
    }

    /**
     * 点击广告
     */
    @Override
    public void notifyClickAd() {
        LogUtil.LogD("" + this.getClass().getSimpleName() + " notifyClickAd");
        reportClickAd();
        if (coreListener != null) {
            coreListener.onClickAd(this);
        }
    }

    /**
     * 展示广告
     */
    public void notifyShowAd(String vid, int order) {
        LogUtil.LogD(this.getClass().getSimpleName() + " notifyShowAd");
        if (coreListener != null) {
            coreListener.onShowAd(this);
        }
        reportShowAd(vid, order);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void finish() {
        onFinishClearCache();
    }

    @Override
    public void stopLoad() {
        mStopLoad = true;
        // Drops only callbacks already queued, including pending results and timeouts; notify
        // calls made later still post new ones.
        mHandler.removeCallbacksAndMessages(null);
    }

    protected BidRequest preLoadBid() {
        // Returns null unless overridden; handleBidder treats null as no preload bid.
        return null;
    }

    @Override
    public BidRequest handleBidder() {
        // Clears the timeout flags and the price so that each bid round starts fresh.
        isBidTimeOut = false;
        isTimeOut = false;
        setBidAdPrice(0);
        BidRequest bidRequest = preLoadBid();
        if (bidRequest != null) {
            notifyBidPriceRequest();
        }
        if (getBiddingType() == AdsBidType.C2S) {
            if (isPreLoadBid()) {
                int time = 0;
                int reqOutTime = getReqOutTime();
                if (bidRequest != null) {
                    time = reqOutTime;
                }
                // With no bid request the delay is 0, so the round closes with price 0 on the next
                // loop pass.
                mHandler.postDelayed(BidTimeDownRunnable, time);
            } else {
                // C2S outside preload bidding starts the real load during the bid round.
                startLoadHotSplash();
            }
        }
        return bidRequest;
    }

    @Override
    public boolean handle(int order) {
        setNewConfig();
        // In C2S outside preload bidding the ad was already loaded while bidding, so showing it is
        // reported as an immediate success. The method always returns false.
        if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
            //C2S 场景下 展示转请求
            reportRequestAd();
            notifyRequestAdSuccess();
        } else {
            startLoadHotSplash();
        }
        return false;
    }

    @Override
    public void receiveBidResult(boolean isWinner, double clearPrice, String lossReason, Map<String, Object> ext) {
        super.receiveBidResult(isWinner, clearPrice, lossReason, ext);
    }

    public void startLoadHotSplash() {
        mState = STATE_START;
        // Checked in this order: missing or finishing Activity, then stopLoad, then the request
        // limits; the first two fail silently with no callback.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            mState = STATE_FAIL;
            return;
        }
        if (mStopLoad) {
            mState = STATE_FAIL;
            return;
        }
        // Bidding adapters skip canReqInterAd, and only WTF adapters are held to the four-show
        // limit below.
        if (isBidding() || canReqInterAd()) {

        } else {
            notifyOnReceiveAdFailed("canReqInterAd false");
            return;
        }
        if (canShowFourLimit() || getBiddingType() != AdsBidType.WTF) {

        } else {
            notifyOnReceiveAdFailed("show four limit");
            return;
        }

        // The start time and STATE_REQUEST are set before the timeout is armed, so the timeout
        // always finds this request.
        mFirstRequestTime = System.currentTimeMillis();
        mState = STATE_REQUEST;
        mHandler.postDelayed(TimeDownRunnable, getReqOutTime());
        ThreadPoolUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread, so subclasses must add views through addAdView, which
                // moves the work to the UI thread.
                if (startRequestAd()) {
                    if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
                        notifyBidPriceRequest();
                    } else {
                        if (isCacheRequest()) {
                            reportRequestAd();
                        }
                    }
                    if (getBiddingType() == AdsBidType.WTF) {
                        setNumCount(0);
                    }
                } else {
                    if (getBiddingType() == AdsBidType.C2S) {
                        //C2S 请求失败 回传价格
                        if (coreListener != null) {
                            // Called from the pool thread with whatever price is currently set.
                            coreListener.onBidPrice(BaseInterstitialAdapter.this);
                        }
                    } else {
                        // Failures outside C2S go through the same delayed and state-guarded path
                        // as the subclass's own failure reports.
                        notifyRequestAdFail("startRequestAd false");
                        return;
                    }
                    // A C2S request that fails to start only cancels its timeout. Apart from the
                    // price, no failure callback is sent.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.removeCallbacks(TimeDownRunnable);
                            mState = STATE_FAIL;
                        }
                    });
                }
            }
        });
    }

    private void notifyOnReceiveAdFailed(final String msg) {
        // Fails 300 ms later without checking mState, so this callback is always delivered.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mState = STATE_FAIL;
                if (coreListener != null) {
                    coreListener.onReceiveAdFailed(BaseInterstitialAdapter.this, msg);
                }
            }
        }, 300);
    }

    private void setLoadFail(String msg) {
        mState = STATE_FAIL;
    }

    @Override
    public void notifyShowAd() {
        LogUtil.LogD("" + this.getClass().getSimpleName() + " notifyShowAd");
        // A show reported after the request timed out is ignored; otherwise it is forwarded with a
        // null vid and order 0.
        if (isTimeOut) {
            return;
        }
        notifyShowAd(null, 0);
    }

    @Override
    public void notifyShowAdError(int code, String message) {
        reportShowAdError(code, message);
    }
}
