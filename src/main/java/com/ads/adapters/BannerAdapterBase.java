/*
 * Base banner adapter that puts a loaded banner view into the slot's container on the main thread,
 * sets the default refresh interval, and copies MAX price outcomes into the price state it
 * inherits from AdAdapter. addAdView empties the container before adding, so a container holds one
 * banner at a time.
 */
package com.ads.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.jh.bean.MaxPriceBean;
import com.jh.utils.AdPlatManager;

import config.AdConfig2;
import config.AdNetworkConfig;
import config.PlatConfig;
import listener.AdEventSink;

/**
 * Banner adapter: loads a banner view and adds it to rootView, the banner container the
 * controller hands over when it shows this adapter.
 */
public abstract class BannerAdapterBase extends AdAdapter {
    /**
     * 30 000 ms, returned by getBannerRefreshTime unless a subclass overrides that method.
     */
    private static final int DEFAULT_REFRESH_TIME = 30 * 1000;

    /**
     * Bound to the main looper so that addAdView can hand view changes to the UI thread from any
     * thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean sdkShowCallback, sdkRevenueCallback, canOnlineInstall;

    public BannerAdapterBase(ViewGroup rootView, Context ctx, AdConfig2 adzConfig, PlatConfig platConfig, AdEventSink listener) {
        super(rootView, ctx, adzConfig, platConfig, listener);
    }

    @Override
    public void finish() {
        // A MAX twin kept for the next load is not finished.
        if (canFinishBanner()) {
            super.finish();
        }
    }

    /**
     * How long a shown banner stays before the next one, in ms.
     */
    public int getBannerRefreshTime() {
        return DEFAULT_REFRESH_TIME;
    }

    public void addAdView(View child) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Default layout: full width, the banner's own height, centred in the container.
        addAdView(child, lp);
    }

    public void addAdView(final View child, final RelativeLayout.LayoutParams lp) {
        // With no view or no container there is nothing to place, so the call does nothing.
        if (child == null || rootView == null) {
            return;
        }
        Runnable add = new Runnable() {
            @Override
            public void run() {
                // A view can have only one parent, so it is detached first; this lets the same
                // banner view be added again, for example after a refresh, without an
                // IllegalStateException.
                if (child.getParent() instanceof ViewGroup) {
                    ((ViewGroup) child.getParent()).removeView(child);
                }
                rootView.removeAllViews();
                rootView.addView(child, lp);
            }
        };
        // On the main thread the view is added at once and is in place when the call returns; from
        // any other thread it is posted and appears later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            add.run();
        } else {
            mHandler.post(add);
        }
    }

    /** The MAX fill's price outcome, under the mediated network's ids when it has them. */
    public MaxPriceBean getMaxPriceBean(MaxAd ad, AdNetworkConfig networkConfig, double revenue) {
        return AdPlatManager.getInstance().getMaxPriceBean(ad, adzConfig, isBidding(), getMaxPricePlatId(networkConfig),
                getMaxPriceAdzPlat(networkConfig), revenue);
    }

    public void setMaxPriceMessage(MaxPriceBean bean) {
        // Copies the winning plat and the second bid prices, with their backup and price adz plat,
        // from the bean into the adapter's price state.
        setMaxPriceSuccessPlat(bean.getMaxPriceSuccessPlat());
        setSecondPriceMax(bean.getSecondBidPrice(), bean.getSecondBidPriceBackUp(), bean.getPriceAdzPlat());
    }

    public boolean isSdkShowCallback() {
        return sdkShowCallback;
    }

    public void setSdkShowCallback(boolean sdkShowCallback) {
        this.sdkShowCallback = sdkShowCallback;
    }

    public boolean isSdkRevenueCallback() {
        return sdkRevenueCallback;
    }

    public void setSdkRevenueCallback(boolean sdkRevenueCallback) {
        this.sdkRevenueCallback = sdkRevenueCallback;
    }

    public void setCanOnlineInstall(boolean canOnlineInstall) {
        this.canOnlineInstall = canOnlineInstall;
    }

    public void reportJhAdvPrice() {
        // Reports the adapter's own price as text, with 0 as the second argument.
        reportAdvPrice(String.valueOf(getAdPrice()), 0);
    }
}
