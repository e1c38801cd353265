package com.ads.controllers;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ads.adapters.AdAdapter;
import com.ads.adapters.AdapterRegistry;
import com.common.common.utils.NumberUtils;
import com.jh.utils.AdPlatManager;
import com.jh.utils.LogUtil;
import com.utils.AdsBidType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import config.AdzConfig;
import config.PlatConfig;
import listener.InterstitialAdCallback;

/**
 * Base of every controller: the game's activity and the slot's config, the adapter being shown, the plat id to adapter
 * class lookups of the slot's format, the rules for the maker's own API platforms, and the
 * rotation reports (logged).
 */
public class BaseBidController {
    protected Activity activity;
    protected AdzConfig config;
    protected AdzConfig newConfig;
    /** "video" for rewarded video slots, else the format's name. */
    protected String AdType = "";
    protected volatile AdAdapter mShowAdapter;
    protected double showPrice;
    protected int nonApiShowCount;
    protected long startRotaTime;
    protected boolean videoApiRequestEnabled;
    protected Map<Integer, AdAdapter> bidPlatAdapters = new ConcurrentHashMap<>();
    protected Map<Integer, AdAdapter> c2sPlatAdapters = new ConcurrentHashMap<>();
    protected Map<Integer, AdAdapter> outC2SPlatAdapters = new ConcurrentHashMap<>();

    /**
     * Ties the controller of a slot to the game's activity and to the slot's config.
     */
    protected void setSlot(Activity activity, AdzConfig config) {
        this.activity = activity;
        this.config = config;
        this.AdType = AdSlotController.adType(config.adzType);
    }

    public AdzConfig getSlotConfig() {
        return config;
    }

    /**
     * A new adapter of the slot that shows over the activity's content, telling its events to listener.
     */
    protected AdAdapter newContentAdapter(Class<?> adapterClass, PlatConfig platConfig, InterstitialAdCallback listener) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return AdapterRegistry.newAdapter(adapterClass, activity, content, config, platConfig, listener);
    }

    /**
     * Puts the slot's container on the game's screen, full width at the given gravity, unless it is there.
     */
    protected void addContainer(ViewGroup container, int gravity) {
        if (container.getParent() == null) {
            activity.addContentView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        }
    }

    /**
     * Empties the slot's container and takes it off the screen.
     */
    protected void removeContainer(ViewGroup container) {
        container.removeAllViews();
        if (container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
    }

    public void init(Context context) {
    }

    public void reSetConfig(AdzConfig config) {
        this.config = config;
    }

    public void saveExploratoryPrice(double price) {
    }

    public void onAdCloseRequest() {
    }

    public HashMap<String, Double> getIntVideoSecondPrice(AdAdapter adapter) {
        return null;
    }

    public int getRequestAdsCount() {
        return 0;
    }

    // ---- plat id lookups of the slot's format

    public Class<?> getAdapterClass(int platId) {
        return AdapterRegistry.getAdapterClass(getAdzType(), platId);
    }

    public Class<?> getClassByBidAdPlatId(int platformId) {
        return AdapterRegistry.getBidAdapterClass(getAdzType(), platformId);
    }

    /**
     * OpenRTB platforms: the material type is the plat id of the OpenRTB adapter of the format.
     */
    public Class<?> getClassByOrtbMaterial(int materialType, int adzType) {
        return AdapterRegistry.getBidAdapterClass(adzType, materialType);
    }

    public AdsBidType getPlatIdBidType(int platformId) {
        return AdapterRegistry.getBidType(getAdzType(), platformId);
    }

    private int getAdzType() {
        return config != null ? config.adzType : -1;
    }

    // ---- the maker's own API platforms

    /**
     * Offline platforms serve without network: API platforms of a slot that has offline ads.
     */
    public boolean isOfflineAdPlatDistribConfig(PlatConfig platConfig) {
        return platConfig != null && config != null && config.hasOfflineAds
                && AdPlatManager.getInstance().isApiAdsPlat(platConfig.platId);
    }

    /**
     * An API platform is asked only after api_show_interval shows of other platforms, and only
     * when it pays at least api_show_multiple times the last shown price.
     */
    public boolean canRequestApiAds(int platId, AdzConfig adzConfig, AdAdapter adapter) {
        if (!AdPlatManager.getInstance().isApiAdsPlat(platId) || adzConfig == null) {
            return true;
        }
        int interval = NumberUtils.toInt(adzConfig.customParams.get("api_show_interval"), -1);
        if (interval > 0 && nonApiShowCount < interval) {
            return false;
        }
        double multiple = NumberUtils.toDouble(adzConfig.customParams.get("api_show_multiple"), -1.0);
        return !(multiple > 0 && adapter != null && adapter.getAdPrice() < showPrice * multiple);
    }

    // ---- reports

    public void reportPlatformRequest() {
        log("platform request");
    }

    public void reportBidderRequest() {
        log("bidder request");
    }

    public void reportRotaRequestAd() {
        startRotaTime = System.currentTimeMillis();
        log("rotation request");
    }

    public void reportRotaRequestAdFail(long startTime) {
        log("rotation failed after " + (System.currentTimeMillis() - startTime) + " ms");
    }

    public void reportRotaRequestAdSuccess() {
        log("rotation success");
    }

    public void reportReqOutAdFail() {
        log("rotation timed out");
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(getClass().getSimpleName() + " " + (config != null ? config.adzCode : "") + " " + msg);
    }
}
