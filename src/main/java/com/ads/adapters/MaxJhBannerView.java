/*
 * Extends MaxAdView to hold the per-banner bidding state that other code reads and writes:
 * platform id, floor price, eCPM values, callback flags and failure count. It also schedules its
 * own reloads on the main thread. postLoadRunnable delays a load. When that fires, loadRunnable
 * stamps the start time, arms a timeout of bannerConfig.skipOutTime seconds and calls loadAd. If
 * removeTimeOutRunnable is not called before the timeout expires, the registered
 * BannerRequestListener gets requestTimeOut. Each post method first removes any pending copy of
 * its runnable, so these methods keep at most one load and one timeout queued.
 */
package com.ads.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.ads.MaxAdView;
import com.jh.bean.MaxPriceBean;
import com.jh.utils.LogUtil;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class MaxJhBannerView extends MaxAdView {


    private final String TAG = "MaxJhBannerView ";

    /**
     * Called on the main thread by timeOutRunnable when an armed timeout is not removed in time.
     */
    public interface BannerRequestListener {
        void requestTimeOut();
    }


    /**
     * Only skipOutTime is read here: loadRunnable uses it as the timeout in seconds.
     */
    private config.AdConfig2 bannerConfig;


    //平台id
    private volatile int platId = 0;
    //设置的底价
    private volatile double floorPrice = -1;
    private volatile boolean isLoadBanner;
    private volatile MaxAd maxBannerRevenueAd;

    //请求失败的次数
    private long requestFailureCount = 0;
    // banner 真实回来价格是否有问题 ：
    private volatile boolean isMetaErrorPrice;
    // banner 真实回来的价格 ；
    private volatile double ecpm;
    //  当前展示的ecpm 价格
    private volatile double currentShowBannerEcpm;

    private volatile boolean isBannerRevenueCallback;

    private volatile MaxPriceBean bannerShowPlatJhPriceBean;
    private volatile boolean isBannerShowCallback;
    private BannerRequestListener bannerRequestListener;

    /**
     * Wall-clock milliseconds kept as a double. loadRunnable resets it on every run, so it marks
     * the start of the latest scheduled load.
     */
    private double bannerStartTime = System.currentTimeMillis();

    /**
     * Bound to the main looper, so both runnables run on the main thread whatever thread posts
     * them.
     */
    private volatile Handler handler = new Handler(Looper.getMainLooper());

    private volatile boolean isExploreBanner;
    private String mBannerLoadName;
    private String creativeId;
    private int showType = -1;
    private volatile boolean refreshNeedReportAdsRevenue;

    public boolean isRefreshNeedReportAdsRevenue() {
        return refreshNeedReportAdsRevenue;
    }

    public void setRefreshNeedReportAdsRevenue(boolean refreshNeedReportAdsRevenue) {
        this.refreshNeedReportAdsRevenue = refreshNeedReportAdsRevenue;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getmBannerLoadName() {
        return mBannerLoadName;
    }

    public void setmBannerLoadName(String mBannerLoadName) {
        this.mBannerLoadName = mBannerLoadName;
    }

    //最大的ecpm 是否有问题 ；
    public boolean isMetaErrorPrice() {
        return isMetaErrorPrice;
    }


    public double getCurrentShowBannerEcpm() {
        return this.currentShowBannerEcpm;
    }

    public void setCurrentShowBannerEcpm(double currentShowBannerEcpm) {
        this.currentShowBannerEcpm = currentShowBannerEcpm;
    }

    public double getEcpm() {
        return this.ecpm;
    }

    /**
     * Derives the effective price. A revenue of zero or less from a network named Facebook
     * (case-insensitive) is replaced by floorPrice when positive, else by currentShowBannerEcpm,
     * and flagged. For example, revenue 0 with floorPrice 0.5 gives ecpm 0.5; with the default
     * floorPrice -1 and a current shown eCPM of 1.2 it gives 1.2. A non-Facebook revenue of 0
     * stays 0 and the flag is cleared.
     */
    public void setEcpm(@NonNull MaxAd maxAd) {

        double currentEcpm = maxAd.getRevenue();
        if (currentEcpm <= 0 && "Facebook".equalsIgnoreCase(maxAd.getNetworkName())) {
            if (floorPrice > 0) {
                currentEcpm = floorPrice;
            } else {
                currentEcpm = this.currentShowBannerEcpm;
            }
            isMetaErrorPrice = true;
        } else {
            isMetaErrorPrice = false;
        }
        ecpm = currentEcpm;
    }

    public boolean isBannerRevenueCallback() {
        return this.isBannerRevenueCallback;
    }

    public void setBannerRevenueCallback(boolean bannerRevenueCallback) {
        isBannerRevenueCallback = bannerRevenueCallback;
    }

    public boolean isBannerShowCallback() {
        return this.isBannerShowCallback;
    }

    public void setBannerShowCallback(boolean bannerShowCallback) {
        isBannerShowCallback = bannerShowCallback;
    }

    public MaxPriceBean getBannerShowPlatJhPriceBean() {
        return this.bannerShowPlatJhPriceBean;
    }

    public void setBannerShowPlatJhPriceBean(MaxPriceBean bannerShowPlatJhPriceBean) {
        this.bannerShowPlatJhPriceBean = bannerShowPlatJhPriceBean;
    }
    public void setBannerRequestListener(BannerRequestListener bannerRequestListener) {
        this.bannerRequestListener = bannerRequestListener;
    }

    public boolean isExploreBanner() {
        return this.isExploreBanner;
    }

    public void setExploreBanner(boolean exploreBanner) {
        isExploreBanner = exploreBanner;
    }

    public long getRequestFailureCount() {
        return requestFailureCount;
    }

    public void setRequestFailureCount(long requestFailureCount) {
        this.requestFailureCount = requestFailureCount;
    }

    /**
     * The counter only grows here; setRequestFailureCount is the way to reset it.
     */
    public void addRequestFailureCount() {
        this.requestFailureCount += 1;
    }

    public double getFloorPrice() {
        return floorPrice;
    }

    public void setFloorPrice(double floorPrice) {
        this.floorPrice = floorPrice;
    }

    public double getBannerStartTime() {
        return bannerStartTime;
    }

    public void setBannerStartTime(double bannerStartTime) {
        this.bannerStartTime = bannerStartTime;
    }

    public MaxAd getMaxBannerRevenueAd() {
        return maxBannerRevenueAd;
    }

    public void setMaxBannerRevenueAd(MaxAd maxBannerRevenueAd) {
        this.maxBannerRevenueAd = maxBannerRevenueAd;
    }

    public int getPlatId() {
        return platId;
    }

    public void setPlatId(int platId) {
        this.platId = platId;
    }


    public boolean isLoadBanner() {
        return this.isLoadBanner;
    }

    public void setLoadBanner(boolean loadBanner) {
        this.isLoadBanner = loadBanner;
    }


    /**
     * bannerConfig must be non-null because loadRunnable dereferences it to read skipOutTime. Only
     * adUnitId and the view configuration go to MaxAdView.
     */
    public MaxJhBannerView(String adUnitId, Context context, @NonNull config.AdConfig2 bannerConfig, MaxAdViewConfiguration config) {
        super(adUnitId, config);
        this.bannerConfig = bannerConfig;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (1 == 0) {
            setMeasuredDimension(0, 0);
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public String toString() {

        return "MaxJhBannerView{" +
                ", platId=" + platId +
                ", floorPrice=" + floorPrice +
                ", isLoadBanner=" + isLoadBanner +
                ", requestFailureCount=" + requestFailureCount +
                ", isMetaErrorPrice=" + isMetaErrorPrice +
                ", ecpm=" + ecpm +
                ", currentShowBannerEcpm=" + currentShowBannerEcpm +
                ", mBannerLoadName='" + mBannerLoadName + '\'' +
                ", creativeId='" + creativeId + '\'' +
                ", showType=" + showType +
                '}';
    }

    /**
     * delayTime is in milliseconds. NumberUtils.toLong turns it into a long, with 50000 passed as
     * the default value. For example, skipOutTime 8 gives 8000.0, so the timeout is posted 8000 ms
     * later. The old timeout is removed first, so re-arming restarts the countdown.
     */
    public void postTimeOutRunnable(double delayTime) {
        LogUtil.LogDByDebug(" postTimeOutRunnable delayTime " + delayTime);
        removeTimeOutRunnable();
        handler.postDelayed(timeOutRunnable, com.common.common.utils.NumberUtils.toLong(delayTime, (long) 50000));
    }

    public void removeTimeOutRunnable() {
        handler.removeCallbacks(timeOutRunnable);
    }

    /**
     * intervalTime is in milliseconds. Rescheduling cancels any load still waiting.
     */
    public void postLoadRunnable(long intervalTime) {
        removeLoadRunnable();
        handler.postDelayed(loadRunnable, intervalTime);
    }

    public void removeLoadRunnable() {
        handler.removeCallbacks(loadRunnable);
    }

    /**
     * The timeout is armed before loadAd, so a load that never reports back still ends in
     * requestTimeOut.
     */
    private final Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.LogDByDebug(" load Banner loadRunnable " + getPlatId());
            bannerStartTime = System.currentTimeMillis();
            postTimeOutRunnable(bannerConfig.skipOutTime * 1000.0);
            MaxJhBannerView.this.loadAd();
        }
    };

    /**
     * Does nothing when no listener has been set.
     */
    private final Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (bannerRequestListener != null) {
                bannerRequestListener.requestTimeOut();
            }
        }
    };

    /**
     * Each touch is first passed to DetectTouchUtils under the "com.applovin" key; normal dispatch
     * and its result are unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DetectTouchUtils.viewOnTouch("com.applovin", this, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Updates the local floor price, which setEcpm also reads, and forwards the same value to
     * InterstitialConfigUtils. setFloorPrice changes only the field.
     */
    public void setBannerBackFloorPriceToMax(double floorPrice) {
        this.floorPrice = floorPrice;
        InterstitialConfigUtils.setBannerBackFloorPriceToMax(this, floorPrice);
    }

}
