/*
 * Runs a price-tiered waterfall for one ad slot and serves the highest-priced loaded ad from the
 * shared cache. Configured platforms become adapters sorted into price tiers. A timer task, a
 * delayed default or the first qualifying load starts a search from the persisted exploratory
 * price. GroupLoadRunnable then fires the chosen tiers one at a time on the main-thread handler,
 * and checkRequestComplete steps down tiers when requests fail. Loads and closes raise and persist
 * the exploratory price, so each later search starts near the best recent price. Shows pick the
 * best cached adapter, compute second-price values and remove it from the cache.
 */
package com.ads.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.common.utils.DevLog;
import com.common.common.utils.NumberUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.ads.adapters.AdAdapter;
import com.ads.adapters.AdapterRegistry;
import config.AdzConfig;
import config.PlatConfig;
import com.jh.utils.LogUtil;
import com.jh.utils.TimeTaskManager;
import com.utils.AdsBidType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Waterfall controller built on DAUClusterBidController, using the inherited config, AdType,
 * cacheAdapters, mShowAdapter and mExploratoryPrice. Adapters whose bidding type is not
 * AdsBidType.WTF are handed back to the bid logic through notifyBidLoadComplete. Most of the
 * scheduling runs through mHandler on the main looper, so it assumes callers are also on the main
 * thread.
 */
public class MixClusterController extends DAUClusterBidController {
    String tag = "DAUMixClusterController";
    private static final String EXPLORATORY_PRICE_NAME = "new_exploratory_price";

    /**
     * Values of the Backup_Req custom parameter; getCustomParam maps any other value to
     * REQUEST_MODE_NORMAL.
     */
    private static final int REQUEST_MODE_STRICT = 0;
    private static final int REQUEST_MODE_RELAXED = 1;
    private static final int REQUEST_MODE_NORMAL = -1;

    /**
     * Decides what checkRequestComplete does for the current group: HAS_FAIL steps down on any
     * failure, while the other two step down only when every member has failed. They differ in
     * which tier map they search.
     */
    private static final int REQUEST_TYPE_HAS_FAIL = 1;
    private static final int REQUEST_TYPE_ALL_FAIL_FIRST = 2;
    private static final int REQUEST_TYPE_ALL_FAIL_RESTART = 3;

    /**
     * Set by load and read through isRequestAds; nothing shown here clears it.
     */
    private boolean isRequestAds;
    private int mExploreX;
    /**
     * Target price of the last exploration, reused by mRestartRunnable in non-strict mode to retry
     * from the same point.
     */
    private double mExploreXPrice;
    /**
     * How many consecutive tiers, counting downward, addRequestAdapters queues per step; at least
     * 1.
     */
    private int mReqGroup;
    // 0 强制请求 1 宽松 -1 非强制 正常流程
    private int mRequestMode;
    /**
     * Set by each search entry point just before it builds a new group, so completion handling
     * follows the search that built the current group.
     */
    private int mRequestType;
    /**
     * Becomes true once a search has started from a price. It stops the 7-second default timer and
     * canStartExplore from starting a second search.
     */
    private boolean isCacheExploratoryPrice;

    private double mDefaultPrice;//默认探价

    HashMap<Integer, AdAdapter> platAdapters = new HashMap<Integer, AdAdapter>();//所有适配器
    /**
     * A TreeMap keyed by price holds one adapter per price, so adapters with equal prices collapse
     * into a single tier.
     */
    TreeMap<Double, AdAdapter> priceAdapters = new TreeMap<Double, AdAdapter>();//所有参与竞价的适配器

    /**
     * Filled from priceAdapters when no adapter has floorBidGroup set, so floor searches still
     * have tiers.
     */
    TreeMap<Double, AdAdapter> floorBidAdapters = new TreeMap<Double, AdAdapter>();//所有保底竞价的适配器
    private double mConservativePrice; //保守价格
    public Handler mHandler;
    /**
     * The group currently being fired. It is replaced for each new search, and a replaced group
     * that never ran is removed from the handler.
     */
    private GroupLoadRunnable mGroupLoadRunable;

    /**
     * Request timeout in milliseconds passed to every adapter this class creates.
     */
    int outTimeMs;
    int defaultShowOutTime = 4 * 1000; // 默认采用4S的超时时间
    HashMap<Integer, AdAdapter> outPlatAdapters = new HashMap<Integer, AdAdapter>();
    /**
     * Members of the current request group keyed by platId, including ones that were already
     * loading or loaded when added. Their fail states decide when the search moves on.
     */
    Map<Integer, AdAdapter> requestGroupAdapters = new ConcurrentHashMap<>();

    /**
     * An adapter is fired only if it has not succeeded, is not already requesting and is not the
     * one being shown.
     */
    private boolean adapterCanRequest(AdAdapter ad) {
        return !ad.getStateSuccess() && !ad.getStateRequest() && ad != mShowAdapter;
    }

    /**
     * Climbs mExploreX tiers above the given price, then queues mReqGroup tiers downward from
     * there.
     */
    private void strictExploratoryRequest(double price) {
        mExploreXPrice = calculateExplorePrice(mExploreX, price, priceAdapters);
        addRequestAdapters(mExploreXPrice, mGroupLoadRunable, priceAdapters);
    }

    //追加参与竞价的所有adapter
    private void addNewPlatAdapter(List<PlatConfig> newAdTypeList) {
        // 追加新的竞价适配器
        for (int i = 0; i < newAdTypeList.size(); i++) {
            PlatConfig platPrice = newAdTypeList.get(i);
            // A platform already present keeps its adapter instance and only receives the new
            // config, so any cached ad it holds survives a config reset.
            if (platAdapters.containsKey(platPrice.platId)) {
                AdAdapter adapter = platAdapters.get(platPrice.platId);
                adapter.reSetConfig(config, platPrice);
                platAdapters.put(platPrice.platId, adapter);
                continue;
            }

            // A platform with no known adapter class is skipped, so it never appears in the tier
            // maps.
            Class adapter = getAdapterClass(platPrice.platId);
            if (adapter == null) {
                log("addNewPlatAdapter 无此适配器 : " + platPrice.platId);
                continue;
            }

            AdAdapter plat = newDAUAdsdapter(adapter, platPrice);
            if (plat != null) {
                plat.setReqOutTime(outTimeMs);
                // When several entries have initBidGroup set, the last one in the list sets the
                // default price.
                if (platPrice.initBidGroup == 1) {
                    mDefaultPrice = platPrice.price;
                    log(" 默认的探价价格 " + mDefaultPrice);
                }
                platAdapters.put(platPrice.platId, plat);
            }
        }
        // The tier maps are rebuilt from scratch after every sync, so they always mirror
        // platAdapters.
        sortAdaptersByPrice(platAdapters);
    }

    /**
     * Rebuilds both tier maps from the given adapters, using the newest config's price for each.
     */
    private void sortAdaptersByPrice(HashMap<Integer, AdAdapter> adapters) {
        priceAdapters.clear();
        floorBidAdapters.clear();
        for (Iterator<AdAdapter> iter = adapters.values().iterator(); iter.hasNext(); ) {
            AdAdapter adapter = iter.next();
            // A pending new config takes precedence over the current one, so tiers reflect the
            // latest price even before the adapter switches configs.
            double price = getConfigPrice(adapter);
            if (adapter.getAdPlatConfig().floorBidGroup == 1) {
                floorBidAdapters.put(price, adapter);
            }
            priceAdapters.put(price, adapter);
        }
        // Without any floor-group adapter, the floor search uses every priced adapter.
        if (floorBidAdapters.isEmpty()) {
            floorBidAdapters.putAll(priceAdapters);
        }
    }

    private double getConfigPrice(AdAdapter adapter) {
        PlatConfig platConfig = adapter.getNewAdPlatConfig() != null ? adapter.getNewAdPlatConfig() : adapter.getAdPlatConfig();
        return platConfig.price;
    }

    //追加外部平台的所有adapter
    private void addOutPlatAdapter(List<PlatConfig> newAdTypeList) {
        if (newAdTypeList.size() == 0) {
            outPlatAdapters.clear();
        }
        //追加新的适配器，已经存在的则重设配置
        for (int i = 0; i < newAdTypeList.size(); i++) {
            PlatConfig platPrice = newAdTypeList.get(i);
            // Same reuse rule as addNewPlatAdapter, applied to out-platform adapters, which never
            // enter the tier maps.
            if (outPlatAdapters.containsKey(platPrice.platId)) {
                AdAdapter mAdapter = outPlatAdapters.get(platPrice.platId);
                mAdapter.reSetConfig(config, platPrice);
                outPlatAdapters.put(platPrice.platId, mAdapter);
                continue;
            }
            Class adapter = getAdapterClass(platPrice.platId);
            if (adapter == null) {
                log("addOutPlatAdapter 无此适配器 : " + platPrice.platId);
                continue;
            }
            AdAdapter plat = newDAUAdsdapter(adapter, platPrice);
            if (plat != null) {
                plat.setReqOutTime(outTimeMs);
                outPlatAdapters.put(platPrice.platId, plat);
            }
        }
    }

    /**
     * The superclass must initialise first, because initAd reads config and AdType.
     */
    @Override
    public void init(Context c) {
        super.init(c);
        initAd();
    }

    private void initAd() {
        // skipOutTime is given in seconds; for example, 2.5 becomes 2500 ms, and anything below 10
        // ms, including zero or negative values, is raised to 10.
        outTimeMs = (int) (config.skipOutTime * 1000.0);
        outTimeMs = outTimeMs < 10 ? 10 : outTimeMs;
        log("  skipOutTime : " + outTimeMs);
        mHandler = new Handler(Looper.getMainLooper());
        // Restores the exploratory price saved by saveExploratoryPrice, falling back to 0.0 when
        // the stored value is missing or unparsable. A value of 0.0 means "no history" throughout
        // this class.
        mExploratoryPrice = NumberUtils.getDouble(SharedPreferencesUtil.getInstance().getString(AdType + EXPLORATORY_PRICE_NAME, "0"), 0.0);
        getCustomParam();
    }

    private void getCustomParam() {
        Object exploreX = config.customParams.get("explore_X");
        // Number of tiers to climb above the saved price; missing or non-positive values become 1,
        // which guarantees calculateExplorePrice moves at least one tier when it can.
        mExploreX = NumberUtils.getInt(exploreX, 1);
        if (mExploreX <= 0) {
            mExploreX = 1;
        }
        // Only 0 (strict) and 1 (relaxed) are kept; anything else means the normal flow.
        mRequestMode = NumberUtils.getInt(config.customParams.get("Backup_Req"), REQUEST_MODE_NORMAL);
        if (mRequestMode != REQUEST_MODE_RELAXED && mRequestMode != REQUEST_MODE_STRICT) { //正常流程
            mRequestMode = REQUEST_MODE_NORMAL;
        }
        // Tiers per request step, clamped to at least 1.
        mReqGroup = NumberUtils.getInt(config.customParams.get("ReqGroup"), 1);
        mReqGroup = mReqGroup >= 1 ? mReqGroup : 1;
        log("explore_X " + mExploreX + " Backup_Req " + mRequestMode + " ReqGroup " + mReqGroup);
    }

    /**
     * Adapters must be synced with config before scheduling, because the timer callback searches
     * the tier maps.
     */
    public void load() {
        isRequestAds = true;
        setRequestAdAdapter();
        requestAdapters();
    }

    public boolean isRequestAds() {
        return isRequestAds;
    }

    /**
     * Loaded means at least one adapter still sits in the cache; shown and dead ones are removed.
     */
    public boolean isLoaded() {
        return !cacheAdapters.isEmpty();
    }

    /**
     * Does nothing when the cache is empty. Otherwise it shows the best adapter, and startShow
     * falls through to the next one if the chosen adapter is no longer loaded.
     */
    public void show(ShowCallback showCallback) {
        if (cacheAdapters.isEmpty()) {
            return;
        }
        printPriceList();
        AdAdapter adapter = selectAdapter();
        if (adapter != null) {
            startShow(adapter, showCallback);
        }
    }

    public void pause() {
        if (mShowAdapter != null) {
            mShowAdapter.onPause();
        }
    }

    public void resume() {
        if (mShowAdapter != null) {
            mShowAdapter.onResume();
        }
    }

    public void onBackPressed() {
    }

    /**
     * Once an ad starts, its price becomes the exploratory price and any pending 60-second restart
     * is cancelled.
     */
    public void onAdStarted(AdAdapter adapter) {
        saveExploratoryPrice(adapter.getAdPrice());
        stopRestartRunnable();
    }

    /**
     * Caches the adapter under its platId, replacing any earlier entry for that platform, and
     * raises the persisted exploratory price if this price beats it.
     */
    public void onAdLoaded(AdAdapter adapter) {
        log(" onAdLoaded " + adapter.getAdPlatId() + " price " + adapter.getAdPrice());
        cacheAdapters.put(adapter.getAdPlatId(), adapter);
        if (adapter.getAdPrice() > mExploratoryPrice) {
            saveExploratoryPrice(adapter.getAdPrice());
        }
        // For waterfall adapters, three things can follow: the group is re-evaluated, an early
        // search may start, and an explore-flagged adapter may push the climb one tier higher.
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            if (requestGroupAdapters.containsKey(adapter.getAdPlatId())) {
                checkRequestComplete();
            }
            // An ensure-and-floor platform loading before any search began starts the search right
            // away, without waiting for the 7-second default.
            if (canStartExplore(adapter)) {
                startExploreWithPrice();
            }
            // The explore flag comes from addAdapterRequest or keepExplore, so a successful
            // explore load keeps climbing tiers.
            if (adapter.canExplore()) {
                keepExplore(adapter.getAdPlatConfig().price);
            }
        } else {
            // Non-waterfall adapters report to the bid flow instead of the tier search.
            notifyBidLoadComplete(adapter, true);
        }
    }

    /**
     * A failure re-evaluates the current group, and ensure platforms also retry on their own
     * schedule.
     */
    public void onAdFailedToLoad(AdAdapter adapter) {
        log("onAdFailedToLoad adapter " + adapter.getAdPlatId());
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            if (requestGroupAdapters.containsKey(adapter.getAdPlatId())) {
                checkRequestComplete();
            }
            if (isEnsurePlat(adapter)) {
                // reLoadTime is incremented before use, so retries wait 2 s, 4 s, 8 s and so on;
                // setAdapterReqType and requestAdaptersOutPlat reset it to 0.
                double pow = Math.pow(2, ++adapter.reLoadTime);
                adapter.reLoad((long) (pow * 1000));
            }
        } else {
            notifyBidLoadComplete(adapter, false);
        }
    }

    private boolean isEnsurePlat(AdAdapter adapter) {
        return adapter.getAdPlatConfig().ensure == 1;
    }

    private boolean isFloorPlat(AdAdapter adapter) {
        return adapter.getAdPlatConfig().floorBidGroup == 1;
    }

    /**
     * Strict mode never starts early. An early start also needs an ensure and floor-group adapter,
     * and no search started yet.
     */
    private boolean canStartExplore(AdAdapter adapter) {
        return (mRequestMode == REQUEST_MODE_NORMAL || mRequestMode == REQUEST_MODE_RELAXED) && isEnsurePlat(adapter) && isFloorPlat(adapter) && !isCacheExploratoryPrice;
    }

    //定时器到时后按上次保存的探价价格开始adapter竞价
    public void requestAdapters() {
        log(" requestAdapters:" + AdType);
        // Registered under this controller's toString, and all request work happens only when the
        // task fires.
        TimeTaskManager.getInstance().addTimeTask(toString(), new TimeTaskManager.TimeTaskCallback() {
            @Override
            public void taskTimeDown() {
                log(" net controller time down :" + mExploratoryPrice);
                if (mRequestMode != REQUEST_MODE_NORMAL) {
                    // Strict mode marks the search as started. It then either explores price tiers
                    // from the saved price or, with no history, searches floor tiers from the top,
                    // skipping the out platforms here.
                    if (mRequestMode == REQUEST_MODE_STRICT) {
                        isCacheExploratoryPrice = true;
                        if (mExploratoryPrice > 0) {
                            exploreAdaptersByPrice(true);
                            setRequestBid();
                        } else {
                            simFirstExploreRequest(true);
                            setRequestBid();
                        }
                        return;
                    }
                    if (mRequestMode != REQUEST_MODE_RELAXED) {
                        setRequestBid();
                        return;
                    }
                }
                // With a saved price the search starts at once; without one, the default timer
                // gives loads 7 seconds to start it through canStartExplore.
                if (mExploratoryPrice > 0) {
                    isCacheExploratoryPrice = true;
                    exploreAdaptersByPrice(true);
                } else {
                    startDefaultExplore();
                }
                // Out platforms are requested in parallel with the tier search in normal and
                // relaxed modes.
                requestAdaptersOutPlat();
                setRequestBid();
            }
        });
    }

    /**
     * After 7 seconds without any search starting, starts one itself. Normal mode first lifts the
     * saved price to the configured default when that is higher.
     */
    private void startDefaultExplore() {
        if (!isCacheExploratoryPrice && mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isCacheExploratoryPrice) {
                        log(" 7s 未返回开始用默认价格请求 ");
                        if (mRequestMode == REQUEST_MODE_NORMAL && mDefaultPrice > mExploratoryPrice) {
                            saveExploratoryPrice(mDefaultPrice);
                        }
                        startExploreWithPrice();
                    }
                }
            }, 7 * 1000);
        }
    }

    /**
     * Normal mode uses the tiered explore/conservative pair. Relaxed mode searches floor tiers,
     * starting from the top tier when there is no history or mExploreX tiers above the saved price
     * otherwise.
     */
    private void startExploreWithPrice() {
        isCacheExploratoryPrice = true;
        if (mRequestMode == REQUEST_MODE_NORMAL) {
            normalFirstExploreRequest(true);
        } else {
            if (mExploratoryPrice <= 0.0) {
                Double price = floorBidAdapters.isEmpty() ? null : floorBidAdapters.lastKey();
                simFirstExploreRequest(true, price != null ? price : 0);
            } else {
                // For example, with floor tiers {1, 2, 5, 10}, a saved price of 1.5 and explore_X
                // of 2, the search starts at 5.
                simFirstExploreRequest(true, calculateExplorePrice(mExploreX, mExploratoryPrice, floorBidAdapters));
            }
        }
    }

    /**
     * Moves one group below the given price in priceAdapters. At the bottom it schedules the
     * 60-second restart, and in strict mode it also requests out platforms.
     */
    private void conservativeRequest(double price) {
        Double nextPrice = priceAdapters.lowerKey(price);//再去找更低的价格
        if (nextPrice != null) {
            addRequestAdapters(nextPrice, mGroupLoadRunable, priceAdapters);
        } else {
            if (mRequestMode == REQUEST_MODE_STRICT) {
                requestAdaptersOutPlat();
            }
            restartExploreRequest();
        }
    }

    /**
     * Fires each out-platform adapter that is idle, not showing and allowed by canRequestApiAds,
     * clearing any pending reload first so the request is not doubled.
     */
    private void requestAdaptersOutPlat() {
        if (outPlatAdapters.isEmpty()) {
            return;
        }
        log("requestAdaptersOutPlat ");
        Set<Map.Entry<Integer, AdAdapter>> reqAdapters = outPlatAdapters.entrySet();
        for (Iterator<Map.Entry<Integer, AdAdapter>> iters = reqAdapters.iterator(); iters.hasNext(); ) {
            Map.Entry<Integer, AdAdapter> entry = iters.next();
            AdAdapter adapter = entry.getValue();
            if (!adapter.getStateRequest() && !adapter.getStateSuccess() && adapter != mShowAdapter && canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig(), adapter)) {
                log("requestAdaptersOutPlat platId " + adapter.getAdPlatId());
                // Resets the backoff counter so a later failure starts again at the shortest
                // delay.
                adapter.reLoadTime = 0;
                adapter.stopReload();
                adapter.handle(0);
            }
        }
    }

    /**
     * Starts a price-tier search that moves on only when the whole group fails. isFirst starts
     * from the saved price; false continues below mConservativePrice. Does nothing when no priced
     * adapters exist.
     */
    private void exploreAdaptersByPrice(boolean isFirst) {
        if (priceAdapters == null || priceAdapters.isEmpty()) {
            return;
        }
        log(" exploreAdaptersByPrice firstLoad " + isFirst);
        // Only a group that never ran can be cancelled this way; one that has started keeps firing
        // its remaining adapters.
        if (mGroupLoadRunable != null && !mGroupLoadRunable.isStart()) {
            mHandler.removeCallbacks(mGroupLoadRunable);
        }
        requestGroupAdapters.clear();
        mRequestType = REQUEST_TYPE_ALL_FAIL_RESTART;
        mGroupLoadRunable = new GroupLoadRunnable();
        if (isFirst) {
            strictExploratoryRequest(mExploratoryPrice);
        } else {
            conservativeRequest(mConservativePrice);
        }
        startRequestByRunnable();
    }


    /**
     * Restarts the tier search from the saved price when a close request arrives. In modes other
     * than strict, out platforms are requested too, and bidding restarts unless requests are
     * paused for lack of network.
     */
    @Override
    public void onAdCloseRequest() {
        stopRestartRunnable();
        if (mRequestMode != REQUEST_MODE_STRICT) {
            requestAdaptersOutPlat();
        }
        exploreAdaptersByPrice(true);
        if (!TimeTaskManager.getInstance().isStopRequestWithNoNet()) {
            setRequestBid();
        }
    }

    /**
     * Clears the showing adapter first, so adapterCanRequest no longer excludes it. It then keeps
     * a higher price, restarts the tier search, and closes the bid.
     */
    public void onAdClosed(AdAdapter adapter) {
        mShowAdapter = null;
        stopRestartRunnable();
        if (adapter.getAdPrice() > mExploratoryPrice) {
            saveExploratoryPrice(adapter.getAdPrice());
        }
        if (mRequestMode != REQUEST_MODE_STRICT) {
            requestAdaptersOutPlat();
        }
        exploreAdaptersByPrice(true);
        super.closeBid(adapter);
        checkRequestApiAdsPlat();
    }

    /**
     * Requests idle API platforms again after a video closes, but only when the slot is a video
     * slot with out platforms and the api_show_delay custom parameter is positive.
     */
    private void checkRequestApiAdsPlat() {
        int showDelay = NumberUtils.getInt(config.customParams.get("api_show_delay"), -1);
        if (config.adzType == AdapterRegistry.VIDEO && !outPlatAdapters.isEmpty() && showDelay > 0) {
            for (Map.Entry<Integer, AdAdapter> entry : outPlatAdapters.entrySet()) {
                AdAdapter adapter = entry.getValue();
                if (com.jh.utils.AdPlatManager.getInstance().isApiAdsPlat(adapter.getAdPlatId()) && !adapter.getStateRequest() && !adapter.getStateSuccess() && adapter != mShowAdapter && !adapter.reloading) {
                    if (canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig(), adapter)) {
                        adapter.handle(0);
                    }
                }
            }
        }
    }

    public void onAdBidPrice(AdAdapter adapter) {
        notifyBidSuccess(adapter);
    }

    /**
     * The new config replaces the old one and adapters are re-synced at once; no request is
     * started here.
     */
    @Override
    public void reSetConfig(AdzConfig c) {
        log("reSetConfig reSetConfig " + c);
        config = c;
        setRequestAdAdapter();
    }

    /**
     * Works on copies of the config lists. A null config yields empty lists, which stop and remove
     * every adapter.
     */
    private void setRequestAdAdapter() {
        List<PlatConfig> newAdTypeList = new ArrayList<>();
        List<PlatConfig> mOutNewAdTypeList = new ArrayList<>();
        if (config != null) {
            newAdTypeList = Collections.synchronizedList(new ArrayList<PlatConfig>(config.adPlatDistribConfigs));
            mOutNewAdTypeList = Collections.synchronizedList(new ArrayList<PlatConfig>(config.outAdPlatDistribConfigs));
        }

        // Stale adapters are stopped before new ones are added, so a removed platform can never be
        // fired by a later search.
        stopOldPlatAdapter(newAdTypeList);
        addNewPlatAdapter(newAdTypeList);

        stopOldOutPlatAdapter(mOutNewAdTypeList);
        addOutPlatAdapter(mOutNewAdTypeList);
        setBidConfig();
    }

    /**
     * Stops and removes every out-platform adapter whose platId is absent from the new list; the
     * removal goes through the iterator so the map can be changed while it is walked.
     */
    private void stopOldOutPlatAdapter(List<PlatConfig> newAdTypeList) {
        Iterator<Map.Entry<Integer, AdAdapter>> iter = outPlatAdapters.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, AdAdapter> entry = iter.next();
            int platId = entry.getKey();
            boolean has = false;
            for (int i = 0; i < newAdTypeList.size(); i++) {
                PlatConfig platPrice = newAdTypeList.get(i);
                if (platId == platPrice.platId) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                AdAdapter oldAdapter = entry.getValue();
                oldAdapter.stopLoad();
                iter.remove();
            }
        }
    }

    /**
     * Same pruning for the priced adapters; the tier maps are rebuilt by addNewPlatAdapter
     * straight after.
     */
    private void stopOldPlatAdapter(List<PlatConfig> newAdTypeList) {
        Iterator<Map.Entry<Integer, AdAdapter>> iter = platAdapters.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<Integer, AdAdapter> entry = iter.next();
            int platId = entry.getKey();
            boolean has = false;
            for (int i = 0; i < newAdTypeList.size(); i++) {
                PlatConfig platPrice = newAdTypeList.get(i);
                if (platId == platPrice.platId) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                AdAdapter oldAdapter = entry.getValue();
                oldAdapter.stopLoad();
                iter.remove();
            }
        }
    }

    /**
     * Marks whether this request is an upward probe and resets the reload backoff for the new
     * request.
     */
    private void setAdapterReqType(AdAdapter adapter, boolean isExplore) {
        adapter.setCanExplore(isExplore);
        adapter.reLoadTime = 0;
    }

    /**
     * Builds the price list only when debug logging is on. Adapters that already picked a winner
     * list every successful platform's entry.
     */
    private void printPriceList() {
        if (DevLog.debugEnabled) {
            StringBuilder priceFor = new StringBuilder();
            for (AdAdapter entry : cacheAdapters.values()) {
                if (entry == null) {
                    continue;
                }
                if (entry.isMaxPlat()) { //已经决策好
                    List<HashMap<String, Object>> successPlatPrice = entry.getMaxPriceSuccessPlat();
                    if (successPlatPrice == null) {
                        priceFor.append(entry.getAdPlatId() + "=").append(entry.getAdPrice()).append(" ");
                    } else {
                        StringBuilder maxPlat = new StringBuilder();
                        for (HashMap<String, Object> item : successPlatPrice) {
                            if (item != null) {
                                maxPlat.append(item).append(" ");
                            }
                        }
                        priceFor.append("\n").append(entry.getAdPlatId()).append("==").append(maxPlat).append("\n");
                    }
                } else {
                    priceFor.append(entry.getAdPlatId() + "=").append(entry.getAdPrice()).append(" ");
                }
            }
            log(" price " + priceFor);
        }
    }

    /**
     * Sets the second-highest price values reported with the shown ad, drawn from the other cached
     * adapters, the adapter's own values and other ad slots that share this cache pool.
     */
    private void setShowAdapterSecondPrice(AdAdapter adapter) {
        if (adapter == null) {
            return;
        }
        // When the maxbid_report custom parameter is anything but 1 (it defaults to 1), both
        // values are zeroed.
        long isRepost = NumberUtils.getLong(config.customParams.get("maxbid_report"), 1L);
        if (isRepost != 1) {
            adapter.setMaxSecondPrice(0.0D);
            adapter.setMaxSecondPriceBackUp(0.0D);
            return;
        }
        double maxSecondPrice = 0.0D;
        double maxSecondPriceBackUp = 0.0D;
        int platId = adapter.getAdPlatId();
        int priceAdzPlat = adapter.getPriceAdzPlat();
        double maxSecondPrice1;
        double maxSecondPriceBackUp1;
        // Only adapters whose platId isMaxId recognises contribute their own second prices as a
        // floor.
        if (com.jh.utils.AdPlatManager.getInstance().isMaxId(platId)) {
            maxSecondPrice1 = adapter.second_max_bid_price;
            maxSecondPriceBackUp1 = adapter.second_max_bid_price_backup;
        } else {
            maxSecondPrice1 = 0.0D;
            maxSecondPriceBackUp1 = 0.0D;
        }
        // The shown adapter itself is skipped. The backup price counts other pricing platforms
        // directly, and for the same pricing platform it counts only the second-price backup of
        // adapters that picked a winner.
        for (AdAdapter entry : cacheAdapters.values()) {
            if (entry == null || adapter == entry) {
                continue;
            }
            double adPrice = entry.getAdPrice();
            maxSecondPrice = Math.max(maxSecondPrice, adPrice);
            if (entry.getPriceAdzPlat() != priceAdzPlat) {
                maxSecondPriceBackUp = Math.max(maxSecondPriceBackUp, adPrice);
            } else if (entry.isMaxPlat()) {
                maxSecondPriceBackUp = Math.max(maxSecondPriceBackUp, entry.second_max_bid_price_backup);
            }
        }

        String showAdsCode = com.jh.sdk.AdsShowManager.getInstance().getCurrentShowAdsCode(config.adzCode);
        HashSet<String> ads = com.jh.sdk.AdsRequestManager.getInstance().getIntVideoSharedCachePoolCode(showAdsCode);
        if (ads != null) {
            // Other slots' prices are left out when the current scene does not allow cross-type
            // showing. For example, an interstitial slot ignores video slots when
            // currentSceneCanVideoAllToIn1 is false.
            boolean isDisableVideo = TextUtils.equals(showAdsCode, "INTERSTITAL") && !com.jh.sdk.AdsRequestManager.getInstance().currentSceneCanVideoAllToIn1(0.0);
            boolean isDisableInt = TextUtils.equals(showAdsCode, "VIDEO") && !com.jh.sdk.AdsRequestManager.getInstance().currentSceneCanIntAllToVideo1();
            log(" setShowAdapterSecondPrice isDisableVideo " + isDisableVideo + " isDisableInt " + isDisableInt);

            for (String code : ads) {
                if (TextUtils.equals(code, config.adzCode) || TextUtils.isEmpty(code)) {
                    continue;
                }
                if (isDisableInt && code.contains("INTERSTITAL")) {
                    continue;
                }
                if (isDisableVideo && code.contains("VIDEO")) {
                    continue;
                }
                // Each sharing slot reports under the same two keys that getIntVideoSecondPrice
                // produces.
                HashMap<String, Double> price = com.jh.sdk.AdsRequestManager.getInstance().getIntVideoSecondPrice(adapter, code);
                if (price != null && !price.isEmpty()) {
                    double maxPrice = NumberUtils.getDouble(price.get("second_price_max"), 0.0);
                    double backPrice = NumberUtils.getDouble(price.get("second_price_backup"), 0.0);
                    maxSecondPrice = Math.max(maxPrice, maxSecondPrice);
                    maxSecondPriceBackUp = Math.max(backPrice, maxSecondPriceBackUp);
                }
            }
        }
        // For example, cached prices of 3 and 5, a shared slot reporting 6 and the adapter's own
        // value of 4 give a second price of 6.
        adapter.setMaxSecondPrice(Math.max(maxSecondPrice, maxSecondPrice1));
        adapter.setMaxSecondPriceBackUp(Math.max(maxSecondPriceBackUp, maxSecondPriceBackUp1));
        log("setShowAdapterSecondPrice maxSecondPrice " + Math.max(maxSecondPrice, maxSecondPrice1) + " maxSecondPriceBackUp " + Math.max(maxSecondPriceBackUp, maxSecondPriceBackUp1));
    }

    /**
     * Reports this slot's cached prices to another slot's adapter. Unlike
     * setShowAdapterSecondPrice, no entry is skipped, because the asking adapter is not in this
     * cache. Returns null when the adapter is null or reporting is off.
     */
    @Override
    public HashMap<String, Double> getIntVideoSecondPrice(final AdAdapter adapter) {

        if (adapter == null) {
            return null;
        }
        long isRepost = NumberUtils.getLong(config.customParams.get("maxbid_report"), 1L);
        if (isRepost != 1) {
            return null;
        }
        double maxSecondPrice = 0.0D;
        double maxSecondPriceBackUp = 0.0D;
        int priceAdzPlat = adapter.getPriceAdzPlat();
        for (AdAdapter entry : cacheAdapters.values()) {
            if (entry == null) {
                continue;
            }
            double adPrice = entry.getAdPrice();
            maxSecondPrice = Math.max(maxSecondPrice, adPrice);
            if (entry.getPriceAdzPlat() != priceAdzPlat) {
                maxSecondPriceBackUp = Math.max(maxSecondPriceBackUp, adPrice);
            } else if (entry.isMaxPlat()) {
                maxSecondPriceBackUp = Math.max(maxSecondPriceBackUp, entry.second_max_bid_price_backup);
            }
        }
        HashMap<String, Double> result = new HashMap<>();
        result.put("second_price_max", maxSecondPrice);
        result.put("second_price_backup", maxSecondPriceBackUp);
        printPriceList();
        return result;
    }

    /**
     * Returns the price of the best adapter that is still loaded, or 0 when none is. Dead adapters
     * are removed on the way, so each recursive call has a smaller cache and the recursion ends.
     */
    public double getBestCachePrice() {
        printPriceList();
        AdAdapter adapter = selectAdapter();
        if (adapter == null) {
            return 0.0D;
        } else if (adapter.isLoaded()) {
            return adapter.getAdPrice();
        } else {
            cacheAdapters.remove(adapter.getAdPlatId());//去除此不可用的缓存平台
            if (cacheAdapters.isEmpty()) {
                // Once the cache empties, button state is refreshed for this slot and every slot
                // sharing its pool.
                setVideoStateCallBack();
            }
            return getBestCachePrice();
        }
    }

    /**
     * Of this slot's code and its shared pool codes, only "VIDEO3" and "VIDEO" trigger a refresh;
     * empty codes are skipped.
     */
    protected void setVideoStateCallBack() {
        HashSet<String> videoPool = new HashSet<>();
        videoPool.add(config.adzCode);
        videoPool.addAll(com.jh.sdk.AdsRequestManager.getInstance().getIntVideoShareCachePools(config.adzCode));
        for (String code : videoPool) {
            if (TextUtils.isEmpty(code)) {
                continue;
            }
            switch (code) {
                case "VIDEO3":
                    com.jh.sdk.AdsRequestManager.getInstance().checkVideo3ButtonStatus();
                    break;
                case "VIDEO":
                    com.jh.sdk.AdsRequestManager.getInstance().checkVideo1ButtonStatus();
                    break;
            }
        }
    }


    /**
     * The adapter is recorded as showing and the callback gets its price before the ad starts.
     * Second prices are computed while this adapter is still cached, and it leaves the cache only
     * after the show begins.
     */
    private void startShow(AdAdapter adapter, ShowCallback showCallback) {
        if (adapter.isLoaded()) {
            mShowAdapter = adapter;
            showCallback.onAdSuccessShow(adapter.getAdPrice());
            adapter.addFullScreenView();
            setShowAdapterSecondPrice(adapter);
            checkApiParameter(adapter);
            adapter.startShowAd();

            cacheAdapters.remove(adapter.getAdPlatId());//已展示的平台移出缓存
            if (cacheAdapters.isEmpty()) {
                setVideoStateCallBack();
            }
        } else {
            log("startShow show next ");
            showNext(adapter, showCallback);
        }
    }

    /**
     * Drops the dead adapter and tries the next best; with none left, the callback receives a
     * failure.
     */
    private void showNext(AdAdapter adapter, ShowCallback showCallback) {
        cacheAdapters.remove(adapter.getAdPlatId());//去除此不可用的缓存平台
        if (cacheAdapters.isEmpty()) {
            showCallback.onAdFailedToShow("视频全部播放完");
        } else {
            show(showCallback);
        }
    }

    /**
     * Uses the showing adapter's timeout, falling back to the 4-second default when nothing is
     * showing.
     */
    protected int getShowOutTime() {
        if (mShowAdapter != null) {
            return mShowAdapter.getShowOutTime();
        } else {
            return defaultShowOutTime;
        }
    }

    /**
     * Counts adapters currently requesting in both maps, plus the superclass's
     * requestPlatIdAdapters.
     */
    @Override
    public int getRequestAdsCount() {
        List<AdAdapter> platAdapterList = new ArrayList<>(platAdapters.values());
        int requestAds = 0;

        for (AdAdapter adapter : platAdapterList) {
            if (adapter == null) {
                continue;
            }

            if (adapter.getStateRequest()) {
                requestAds++;
            }
        }

        List<AdAdapter> platOutAdapterList = new ArrayList<>(outPlatAdapters.values());
        for (AdAdapter adapter : platOutAdapterList) {
            if (adapter == null) {
                continue;
            }

            if (adapter.getStateRequest()) {
                requestAds++;
            }
        }

        return requestAds + requestPlatIdAdapters.size();
    }

    private void log(String message) {
        LogUtil.LogDByDebug(tag + "-" + AdType + "-" + message);
    }

    /**
     * Zero and negative prices are ignored, so a failed or unpriced ad never wipes the saved
     * history. The value is stored as a string under AdType plus EXPLORATORY_PRICE_NAME.
     */
    @Override
    public void saveExploratoryPrice(double price) {
        log(" saveExploratoryPrice price " + price);
        if (price > 0) {
            mExploratoryPrice = price;
            SharedPreferencesUtil.getInstance().setString(AdType + EXPLORATORY_PRICE_NAME, "" + mExploratoryPrice);
        }
    }

    /**
     * Picks the highest price, breaking ties by the lower priority value. Because the running best
     * starts at 0, a zero-priced adapter can still be chosen, but a negative one never is. Returns
     * null for an empty cache.
     */
    @Override
    public AdAdapter selectAdapter() {
        double price = 0.0D;
        AdAdapter currentAdapter = null;
        for (Object object : cacheAdapters.keySet()) {
            AdAdapter adapter = cacheAdapters.get(object);
            double tempPrice = adapter.getAdPrice();
            log(" selectAdapter adapter " + adapter.getAdPlatId() + " price " + tempPrice);
            if (tempPrice > price) {
                price = tempPrice;
                currentAdapter = adapter;
            } else if (tempPrice == price && (currentAdapter == null || adapter.getAdPriority() < currentAdapter.getAdPriority())) {
                // 相等价格的时候，优先级数值小的优先
                price = tempPrice;
                currentAdapter = adapter;
            }
        }
        return currentAdapter;
    }

    /**
     * Fires 60 seconds after a search reaches its bottom tier. It repeats the floor search (from
     * the top in strict mode, from the last explore price otherwise) or the price-tier search,
     * depending on the current request type.
     */
    private Runnable mRestartRunnable = new Runnable() {

        @Override
        public void run() {
            if (mRequestType == REQUEST_TYPE_ALL_FAIL_FIRST) {
                if (mRequestMode == REQUEST_MODE_STRICT) {
                    simFirstExploreRequest(true);
                } else {
                    simFirstExploreRequest(true, mExploreXPrice);
                }
            } else if (mRequestType == REQUEST_TYPE_ALL_FAIL_RESTART) {
                exploreAdaptersByPrice(true);
            }
        }
    };

    //所有平台都失败开始重新请求
    private void restartExploreRequest() {
        // No restart is scheduled while an ad is showing; onAdClosed restarts the search itself.
        if (mHandler != null && mShowAdapter == null) {
            mHandler.postDelayed(mRestartRunnable, 60 * 1000);
        }
    }

    private void stopRestartRunnable() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRestartRunnable);
        }
    }

    //********Group 请求*********
    private class GroupLoadRunnable implements Runnable {

        /**
         * Adapters in the order they were queued, which is highest tier first for
         * addRequestAdapters.
         */
        List<AdAdapter> adapters = new ArrayList<AdAdapter>();
        private int count = 0;
        private boolean start = false;//调用过run


        public void addAdapter(AdAdapter adapter) {
            adapters.add(adapter);
        }

        public boolean isStart() {
            return start;
        }

        /**
         * Each run fires one adapter and reposts itself until the list is exhausted. Adapters that
         * started or succeeded since being queued are passed over without a request.
         */
        @Override
        public void run() {
            start = true;
            if (count < adapters.size()) {
                AdAdapter adapter = adapters.get(count);
                count++;
                if (adapter != null && !adapter.getStateRequest() && !adapter.getStateSuccess()) {
                    log(" GroupLoadRunable adapter " + adapter.getAdPlatId());
                    adapter.handle(0);
                }
                // In the normal flow, requests are spaced 3 seconds apart so an earlier tier has
                // time to answer; other searches fire back to back.
                if (mRequestType == REQUEST_TYPE_HAS_FAIL) { // 延迟 3s
                    mHandler.postDelayed(this, 3000);
                } else {
                    mHandler.post(this);
                }
            }
        }
    }

    /**
     * An empty group is never posted, so isStart stays false and a later search can cancel it.
     */
    private void startRequestByRunnable() {
        if (mHandler != null && !mGroupLoadRunable.adapters.isEmpty()) {
            mHandler.post(mGroupLoadRunable);
        }
    }

    /**
     * 计算探价：从给定价格向上提高 exploreX 档
     */
    private double calculateExplorePrice(int exploreX, Double exploreGivenPrice, TreeMap<Double, AdAdapter> adaptersByPrice) {
        // Returns 0 when there are no tiers; callers then find no matching key and queue nothing.
        if (adaptersByPrice == null || adaptersByPrice.isEmpty()) {
            return 0;
        }
        // Prices at or above the top tier are capped there; otherwise the loop climbs up to
        // exploreX tiers. For example, with tiers {1, 2, 5, 10}, a price of 1.5 and exploreX of 2,
        // the result is 5. With exploreX of at least 1 it always lands on an existing tier.
        if (exploreGivenPrice >= adaptersByPrice.lastKey()) {
            return adaptersByPrice.lastKey();
        } else {
            double exploratoryPrice = exploreGivenPrice;
            while (exploreX > 0) {
                Double advanceGroupPrice = adaptersByPrice.higherKey(exploratoryPrice);
                if (advanceGroupPrice == null) {
                    break;
                }
                exploreX--;
                exploratoryPrice = advanceGroupPrice;
            }
            return exploratoryPrice;
        }
    }

    /**
     * Normal-mode search: the first round queues the tier at the saved price plus one probe tier;
     * later rounds step one tier below mConservativePrice. Does nothing when no priced adapters
     * exist.
     */
    private void normalFirstExploreRequest(boolean firstLoad) {
        if (priceAdapters == null || priceAdapters.isEmpty()) {
            return;
        }
        log(" normalExploreAdaptersByPrice " + mExploratoryPrice + " firstLoad " + firstLoad);
        if (mGroupLoadRunable != null && !mGroupLoadRunable.isStart()) { //发现上次没运行mGroupLoadRunable.run() 则清除掉
            mHandler.removeCallbacks(mGroupLoadRunable);
        }
        mRequestType = REQUEST_TYPE_HAS_FAIL;
        requestGroupAdapters.clear();
        mGroupLoadRunable = new GroupLoadRunnable();
        if (firstLoad) {
            normalExploratoryRequest(mGroupLoadRunable);
        } else {
            normalConservativeRequest(mGroupLoadRunable);
        }
        startRequestByRunnable();
    }

    /**
     * Splits the search around the saved price. For example, with tiers {1, 2, 5, 10} and a saved
     * price of 3, tier 2 is requested normally and tier 5 as an explore probe.
     */
    private void normalExploratoryRequest(GroupLoadRunnable runnable) {
        Double conservativePrice;
        boolean canDoRequest = true;
        double expPrice = mExploratoryPrice;
        double firstPrice = priceAdapters.firstKey();
        // A saved price below every tier requests only the lowest tier, flagged as explore, so a
        // success climbs through keepExplore.
        if (expPrice < firstPrice) {
            conservativePrice = priceAdapters.firstKey();
            canDoRequest = false;
        } else {
            conservativePrice = priceAdapters.floorKey(mExploratoryPrice);
        }
        log("exploratoryRequest conservativePrice " + conservativePrice);
        if (conservativePrice != null) {
            mConservativePrice = conservativePrice;
            // At the top tier there is nothing above to probe. For example, a saved price of 12
            // requests tier 10 and falls back to tier 5 as extra cover.
            boolean isLast = conservativePrice >= priceAdapters.lastKey();
            addAdapterRequest(runnable, conservativePrice, !canDoRequest);
            if (canDoRequest) {
                extraExplore(runnable, conservativePrice, isLast);
            }
        }
    }

    /**
     * Steps one tier below the last conservative tier; at the bottom it queues nothing, and the
     * group stays empty.
     */
    private void normalConservativeRequest(GroupLoadRunnable runnable) {
        Double conservativePrice = priceAdapters.lowerKey(mConservativePrice);
        if (conservativePrice != null) {
            mConservativePrice = conservativePrice;
            addAdapterRequest(runnable, conservativePrice, false);
        }
    }

    /**
     * Below the top, the tier above is queued as a probe. At the top, the tier below is queued and
     * becomes the new conservative price.
     */
    private void extraExplore(GroupLoadRunnable runnable, double conservativePrice, boolean isLast) {
        if (!isLast) {
            Double advancePrice = priceAdapters.higherKey(conservativePrice);
            if (advancePrice != null) {
                addAdapterRequest(runnable, advancePrice, true);
            }
        } else {
            Double advancePrice = priceAdapters.lowerKey(conservativePrice);
            if (advancePrice != null) {
                mConservativePrice = advancePrice;
                addAdapterRequest(runnable, advancePrice, false);
            }
        }
    }

    /**
     * Climbs from the given price to the first tier that has not succeeded and fires it with the
     * explore flag, so each success can trigger the next climb. It stops at a tier that is loading
     * or showing.
     */
    private void keepExplore(double preExploratoryPrice) {
        Double advancePrice = priceAdapters.higherKey(preExploratoryPrice);
        if (advancePrice != null) {
            AdAdapter adapter = priceAdapters.get(advancePrice);
            if (adapter.getStateSuccess()) {
                keepExplore(advancePrice);
            } else if (adapterCanRequest(adapter)) {
                log(" keepExplore " + adapter.getAdPlatId());
                setAdapterReqType(adapter, true);
                adapter.handle(0);
            }
        }
    }

    /**
     * Queues up to mReqGroup tiers downward from price and leaves mConservativePrice at the lowest
     * one. For example, with tiers {1, 2, 5, 10}, price 5 and ReqGroup 2, it queues 5 and 2 and
     * sets 2. A price that is not a tier queues nothing.
     */
    private void addRequestAdapters(double price, GroupLoadRunnable runnable, TreeMap<Double, AdAdapter> adaptersByPrice) {
        if (adaptersByPrice == null || !adaptersByPrice.containsKey(price)) {
            return;
        }
        Double conservativePrice = price;
        int count = 0;
        while (conservativePrice != null && count < mReqGroup) {
            addAdapterRequest(runnable, conservativePrice, false);
            mConservativePrice = conservativePrice;
            conservativePrice = adaptersByPrice.lowerKey(conservativePrice);
            count++;
        }
    }

    /**
     * Adapters are always looked up in priceAdapters, even when the price comes from the floor
     * map. Adapters that cannot be fired still join the group, so their state counts toward
     * completion.
     */
    private void addAdapterRequest(GroupLoadRunnable mGroupLoadRunable, double price, boolean isExplore) {
        AdAdapter adapter = priceAdapters.get(price);
        if (adapter != null) {
            log("addAdapterRequest " + adapter.getAdPlatId());
            setAdapterReqType(adapter, isExplore);
            // setStateStart marks the adapter as started when it is queued, before
            // GroupLoadRunnable actually fires it.
            if (adapterCanRequest(adapter)) {
                adapter.setStateStart();
                mGroupLoadRunable.addAdapter(adapter);
            }
            requestGroupAdapters.put(adapter.getAdPlatId(), adapter);
        }
    }

    /**
     * 所有请求完成的时机
     */
    private void checkRequestComplete() {
        // Called when a group member loads or fails; an empty group means no search is waiting.
        log("isRequestComplete mRequestGroupAdapters : " + requestGroupAdapters);
        if (requestGroupAdapters != null && requestGroupAdapters.isEmpty()) {
            return;
        }
        //统计失败的数量
        int failIndex = 0;
        Set<Map.Entry<Integer, AdAdapter>> requestAdapters = requestGroupAdapters.entrySet();
        for (Iterator<Map.Entry<Integer, AdAdapter>> it = requestAdapters.iterator(); it.hasNext(); ) {
            Map.Entry<Integer, AdAdapter> map = it.next();
            int platId = map.getKey();
            AdAdapter requestAdapter = map.getValue();
            // The showing adapter is not counted as failed, so showing an ad cannot make its group
            // look exhausted.
            if (requestAdapter.getStateFail() && requestAdapter != mShowAdapter) {
                failIndex++;
                log("getStateFail platid: " + platId);
            }
        }
        // For example, a group of two with one failure moves on in HAS_FAIL mode, but waits for
        // the second result in the all-fail modes.
        switch (mRequestType) {
            case REQUEST_TYPE_HAS_FAIL:
                if (failIndex > 0) {
                    normalFirstExploreRequest(false);
                }
                break;
            case REQUEST_TYPE_ALL_FAIL_FIRST:
                if (failIndex == requestGroupAdapters.size()) { //全部失败
                    simFirstExploreRequest(false);
                }
                break;
            case REQUEST_TYPE_ALL_FAIL_RESTART:
                if (failIndex == requestGroupAdapters.size()) {
                    exploreAdaptersByPrice(false);
                }
                break;
        }
    }

    /**
     * 强制搜索第一次请求
     */
    private void simFirstExploreRequest(boolean firstLoad) {
        // The zero price matters only for a first strict search, where simExploreRequest ignores
        // it; continuation rounds do not use it.
        simFirstExploreRequest(firstLoad, 0);
    }

    /**
     * Floor-tier search that moves on only when the whole group fails. Does nothing when there are
     * no floor tiers.
     */
    private void simFirstExploreRequest(boolean firstLoad, double exploreGivenPrice) {
        if (floorBidAdapters == null || floorBidAdapters.isEmpty()) {
            return;
        }
        log(" requestWfAdapters firstLoad " + firstLoad);
        if (mGroupLoadRunable != null && !mGroupLoadRunable.isStart()) { //发现上次没运行mGroupLoadRunable.run() 则清除掉
            mHandler.removeCallbacks(mGroupLoadRunable);
        }
        requestGroupAdapters.clear();
        mRequestType = REQUEST_TYPE_ALL_FAIL_FIRST;
        mGroupLoadRunable = new GroupLoadRunnable();
        if (firstLoad) {
            simExploreRequest(exploreGivenPrice);
        } else {
            simConservativeRequest();
        }
        startRequestByRunnable();
    }

    private void simExploreRequest(double exploreGivenPrice) {
        Double realExpPrice;
        if (mRequestMode == REQUEST_MODE_STRICT) { //强制模式从最高价格开始
            realExpPrice = floorBidAdapters.lastKey();
        } else {
            realExpPrice = exploreGivenPrice;
            // Stores the starting price so mRestartRunnable can retry from the same point.
            mExploreXPrice = exploreGivenPrice;
        }
        if (realExpPrice != null) {
            addRequestAdapters(realExpPrice, mGroupLoadRunable, floorBidAdapters);
        }
    }

    /**
     * Steps below mConservativePrice in the floor tiers. At the bottom it schedules the 60-second
     * restart, and in strict mode it also requests out platforms.
     */
    private void simConservativeRequest() {
        Double nextPrice = floorBidAdapters.lowerKey(mConservativePrice);//再去找更低的价格
        if (nextPrice != null) {
            addRequestAdapters(nextPrice, mGroupLoadRunable, floorBidAdapters);
        } else {
            if (mRequestMode == REQUEST_MODE_STRICT) {
                requestAdaptersOutPlat();
            }
            restartExploreRequest();
        }
    }

    /**
     * Ends a show that ran too long: the showing adapter is told it timed out and is released, so
     * it can be requested again.
     */
    protected Runnable TimeShowRunnable = new Runnable() {

        @Override
        public void run() {
            if (mShowAdapter != null) {
                int platId = mShowAdapter.getAdPlatId();
                log("TimeShowRunnable platId " + platId);
                mShowAdapter.notifyShowTimeOut();
                mShowAdapter = null;
            }
        }
    };

    /**
     * Receives the result of show: the price of the ad that started, or a failure once no cached
     * adapter is still loaded.
     */
    public interface ShowCallback {
        void onAdFailedToShow(String message);

        void onAdSuccessShow(double price);
    }
}
