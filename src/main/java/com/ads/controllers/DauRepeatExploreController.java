/*
 * Keeps a pool of loaded ads for one ad slot and shows the highest-priced one. It builds and
 * refreshes request adapters from an AdzConfig, starts requests when a timer fires, and caches
 * each successful load. Platform configs split into a floor group (floorBidGroup == 1) and an
 * explore group. The callbacks onAdLoaded, onAdFailedToLoad and onAdClosed drive repeat requests:
 * the floor price rises by an up rate after a success or a show, and falls by a down rate after
 * failures until a zero-floor request. The shared state is cacheAdapters,
 * requestingExploreAdapters, the per-platform cache counts and mExploratoryPrice. That price is
 * saved with the last shown platform id and restored by init, which also sets the request timeout
 * that load and later requests use.
 */
package com.ads.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.common.utils.NumberUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.ads.adapters.AdAdapter;
import com.ads.adapters.AdapterRegistry;
import com.jh.sdk.AdsRequestManager;
import com.jh.sdk.AdsShowManager;
import com.jh.utils.AdPlatManager;
import com.jh.utils.LogUtil;
import com.jh.utils.TimeTaskManager;
import com.utils.AdsBidType;

import explore.ExplorePlatConfig;
import explore.PlatExtraParam;
import config.AdzConfig;
import config.PlatConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 支持瀑布流+底价+底价组+竞价+动态降价+复竞+探价+支持竞价线下+离线底价配置的控制类
 */
public class DauRepeatExploreController extends DAUClusterBidController {
    /**
     * Prefix for every line written by log(), which also appends AdType.
     */
    String TAG = "DAURepeatExploreController";
    //默认展示时间
    private int SHOW_TIME = 4000;
    //本地底价组&动态探价组广告平台
    private Map<Integer, ExplorePlatConfig> mExplorePlatConfigs;
    //本地底价组&底价组广告平台
    private Map<Integer, ExplorePlatConfig> mFloorPlatConfigs;
    //探价组当前缓存数量
    private int mExploreCacheCount;
    //离线线上平台适配器
    HashMap<Integer, AdAdapter> outPlatAdapters;
    //离线线下平台适配器
    HashMap<Integer, AdAdapter> offlineOutPlatAdapters;
    //探价/底价组的请求广告
    HashMap<Integer, AdAdapter> requestingExploreAdapters;
    /**
     * Runs when a show times out: it notifies the showing adapter, then clears mShowAdapter so a
     * second run does nothing.
     */
    protected Runnable TimeShowRunnable = new Runnable() {
        @Override
        public void run() {
            if (mShowAdapter != null) {
                mShowAdapter.notifyShowTimeOut();
                mShowAdapter = null;
            }

        }
    };
    /**
     * Set only by load(). reSetConfig starts requests only once this is true, so a config pushed
     * before the first load just rebuilds the adapter maps.
     */
    private boolean isRequestAds;
    /**
     * Turns true on the first non-bidding repeat-platform load, which triggers a one-time extra
     * explore request priced from that load.
     */
    private boolean isCacheExploratoryPrice;//是否缓存完第一个探价平台

    /**
     * Request timeout in milliseconds, computed once in initAd and passed to every adapter this
     * class creates.
     */
    private int skipOutTime;
    public Handler mHandler;

    /**
     * LinkedHashMap keeps the insertion order that addNewPlatAdapter gives by ascending priority,
     * so the "first" explore entry used by requestExploreAdapters and requestNewExplorePlat has
     * the lowest priority value.
     */
    public DauRepeatExploreController() {
        outPlatAdapters = new HashMap<Integer, AdAdapter>();
        offlineOutPlatAdapters = new HashMap<Integer, AdAdapter>();
        requestingExploreAdapters = new HashMap<Integer, AdAdapter>();
        mExplorePlatConfigs = new LinkedHashMap<Integer, ExplorePlatConfig>();
        mFloorPlatConfigs = new LinkedHashMap<Integer, ExplorePlatConfig>();
    }

    @Override
    public void init(Context context) {
        // super.init runs before initAd because initAd reads config.skipOutTime and AdType.
        super.init(context);
        initAd();
    }

    @Override
    public void reSetConfig(AdzConfig config) {
        // Replaces the config and rebuilds every adapter map. Once load() has run, it also
        // requests the idle out-platform adapters and each floor-group platform not already
        // requesting. Those floor requests pass isOut false, so the current explored price is
        // their floor instead of 0.
        log("reSetConfig " + config);
        this.config = config;
        setRequestAdAdapter();
        if (isRequestAds) {
            requestAdaptersOutPlat();//请求离线平台
            requestOfflineAdaptersOutPlat();//离线请求本地配置的离线平台
            requestFloorAdapters(false);//请求未在请求中的底价组平台
        }

    }

    //将所有平台适配器集合设置为刷新配置状态
    private void setRequestAdAdapter() {
        // Both lists are copies, so the sort in addNewPlatAdapter never reorders config's own
        // lists. With a null config both stay empty, which empties the floor and explore maps and
        // stops and removes every out-platform adapter. Stale adapters are removed before the add
        // steps run, so an adapter whose platId is still configured is kept and updated with
        // reSetConfig instead of being recreated.
        List<PlatConfig> platConfigs = new ArrayList<PlatConfig>();
        List<PlatConfig> outPlatConfigs = new ArrayList<PlatConfig>();
        if (config != null) {
            platConfigs = Collections.synchronizedList(new ArrayList<PlatConfig>(config.adPlatDistribConfigs));
            outPlatConfigs = Collections.synchronizedList(new ArrayList<PlatConfig>(config.outAdPlatDistribConfigs));
        }
        //处理本地底价组+底价组
        addNewPlatAdapter(platConfigs);
        //处理离线线上平台
        stopOldOutPlatAdapter(outPlatConfigs);
        //处理离线线下平台
        stopOldOfflineOutPlatAdapter(outPlatConfigs);
        //更新离线线上平台的配置
        addOutPlatAdapter(outPlatConfigs);
        //更新离线线下平台的配置
        addOfflineOutPlatAdapter(outPlatConfigs);
        //设置竞价配置
        setBidConfig();

    }

    /**
     * Rebuilds both group maps from scratch, so platforms missing from the new list drop out. Each
     * new ExplorePlatConfig takes over the old entry's state through resetConfig, matched by
     * platId. Example: priorities 3, 1, 2 are inserted in the order 1, 2, 3. A duplicate platId
     * keeps its first position but holds the later config.
     */
    private void addNewPlatAdapter(List<PlatConfig> configs) {
        Collections.sort(configs, new Comparator<PlatConfig>() {
            @Override
            public int compare(PlatConfig o1, PlatConfig o2) {
                return o1.priority - o2.priority;
            }
        });
        Map<Integer, ExplorePlatConfig> newFloors = new LinkedHashMap<Integer, ExplorePlatConfig>();
        Map<Integer, ExplorePlatConfig> newPlats = new LinkedHashMap<Integer, ExplorePlatConfig>();
        for (PlatConfig config : configs) {
            if (config == null) {
                continue;
            }
            // A floorBidGroup of 1 means the floor group; any other value goes to the explore
            // group, matching isExplorePlat.
            if (config.floorBidGroup == 1) {
               //底价线
                ExplorePlatConfig platFloorConfig = new ExplorePlatConfig(config,this.config.adzType);
                if(mFloorPlatConfigs.containsKey(config.platId)){
                    platFloorConfig.resetConfig(mFloorPlatConfigs.get(config.platId));
                }
                newFloors.put(config.platId, platFloorConfig);
            } else {
                ExplorePlatConfig platConfig = new ExplorePlatConfig(config,this.config.adzType);
                if(mExplorePlatConfigs.containsKey(config.platId)){
                    platConfig.resetConfig(mExplorePlatConfigs.get(config.platId));
                }
                newPlats.put(config.platId, platConfig);
            }
        }
        mFloorPlatConfigs = newFloors;
        mExplorePlatConfigs = newPlats;
    }

    /**
     * Handles only out-platform configs that isOfflineAdPlatDistribConfig rejects; the offline
     * ones go to addOfflineOutPlatAdapter. Configs whose platId has no adapter class are skipped
     * with a log.
     */
    private void addOutPlatAdapter(List<PlatConfig> configs) {
        if (configs.size() == 0) {
            outPlatAdapters.clear();
        }
        for (int i = 0; i < configs.size(); i++) {
            PlatConfig platCfg = configs.get(i);
            Class ct = getAdapterClass(platCfg.platId);
            if (ct == null) {
                log("addOutPlatAdapter 无此适配器 : " + platCfg.platId);
                continue;
            }
            if (isOfflineAdPlatDistribConfig(platCfg)) {
                continue;
            }

            AdAdapter adapter;
            if (outPlatAdapters.containsKey(platCfg.platId)) {
                adapter = outPlatAdapters.get(platCfg.platId);
                adapter.reSetConfig(config, platCfg);
                outPlatAdapters.put(platCfg.platId, adapter);
            } else {
                adapter = newDAUAdsdapter(ct, platCfg);
                if (adapter != null) {
                    // Only newly created adapters get the timeout here; reused adapters keep the
                    // one they were created with.
                    adapter.setReqOutTime(skipOutTime);
                    outPlatAdapters.put(platCfg.platId, adapter);
                }
            }
        }
    }

    /**
     * Mirror of addOutPlatAdapter for configs that isOfflineAdPlatDistribConfig accepts.
     */
    private void addOfflineOutPlatAdapter(List<PlatConfig> configs) {
        if (configs.size() == 0) {
            offlineOutPlatAdapters.clear();
        }
        for (int i = 0; i < configs.size(); i++) {
            PlatConfig platCfg = configs.get(i);
            Class ct = getAdapterClass(platCfg.platId);
            if (ct == null) {
                log("addOutPlatAdapter 无此适配器 : " + platCfg.platId);
                continue;
            }
            if (!isOfflineAdPlatDistribConfig(platCfg)) {
                continue;
            }

            AdAdapter adapter;
            if (offlineOutPlatAdapters.containsKey(platCfg.platId)) {
                adapter = offlineOutPlatAdapters.get(platCfg.platId);
                adapter.reSetConfig(config, platCfg);
                offlineOutPlatAdapters.put(platCfg.platId, adapter);
            } else {
                adapter = newDAUAdsdapter(ct, platCfg);
                if (adapter != null) {
                    adapter.setReqOutTime(skipOutTime);
                    offlineOutPlatAdapters.put(platCfg.platId, adapter);
                }
            }
        }
    }

    /**
     * 停止已联网离线 平台适配器
     */
    private void stopOldOutPlatAdapter(List<PlatConfig> configs) {
        // Matching is by platId only, against the whole out-platform list. Removal goes through
        // the iterator so the map can change during the loop without a
        // ConcurrentModificationException. Removed adapters get stopLoad first.
        Iterator<Map.Entry<Integer, AdAdapter>> iter = outPlatAdapters.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<Integer, AdAdapter> entry = iter.next();
            int key = entry.getKey();
            boolean ishave = false;
            for (int i = 0; i < configs.size(); i++) {
                int platId = configs.get(i).platId;
                if (key == platId) {
                    ishave = true;
                    break;
                }
            }
            if (!ishave) {
                AdAdapter adapter = entry.getValue();
                adapter.stopLoad();
                iter.remove();
            }
        }
    }

    /**
     * 停止未联网离线 平台适配器
     */
    private void stopOldOfflineOutPlatAdapter(List<PlatConfig> configs) {

        // Same pruning for the offline map: an adapter stays while any out-platform config still
        // carries its platId.
        Iterator<Map.Entry<Integer, AdAdapter>> iter2 = offlineOutPlatAdapters.entrySet().iterator();

        while (iter2.hasNext()) {
            Map.Entry<Integer, AdAdapter> entry = iter2.next();
            int key = entry.getKey();
            boolean ishave = false;
            for (int i = 0; i < configs.size(); i++) {
                int platId = configs.get(i).platId;
                if (key == platId) {
                    ishave = true;
                    break;
                }
            }
            if (!ishave) {
                AdAdapter adapter = entry.getValue();
                adapter.stopLoad();
                iter2.remove();
            }
        }

    }

    /**
     * Converts config.skipOutTime from seconds to milliseconds.
     */
    private void initAd() {
        //请求超时时间 低于30s时使用60s
        skipOutTime = new Double(config.skipOutTime * 1000.0).intValue();
        // Example: 10 s gives 10000, which is below 30000, so it becomes 60000; 45 s gives 45000
        // and is kept.
        if (skipOutTime < 30000) {
            skipOutTime = 60 * 1000;
        }
        // Handler bound to the main thread's looper.
        mHandler = new Handler(Looper.getMainLooper());
        //读取数据：加载上次展示价格 平台id
        mExploratoryPrice = NumberUtils.toDouble(SharedPreferencesUtil.getInstance().getString(AdType + LAST_SHOW_PLAT_PRICE, "0"), 0);
        // Reads the values saveShowPlatParam wrote under AdType-prefixed keys. With nothing saved,
        // both the price and the id come back 0, so the first explore request uses the platform's
        // configured price.
        mLastShowPlatId = SharedPreferencesUtil.getInstance().getInt(AdType + LAST_SHOW_PLAT_ID, 0);
        log("上次展示价格 " + mExploratoryPrice + "上次展示平台 " + mLastShowPlatId);
    }

    /**
     * Hook called whenever the cache becomes empty after a removal; it does nothing here.
     */
    protected void setVideoStateCallBack() {
    }

    /**
     * The order matters: set the flag, rebuild the adapters, read cache_number into maxCacheCount,
     * then start requests.
     */
    public void load() {
        isRequestAds = true;
        setRequestAdAdapter();
        getCustomParam();
        requestAdapters();
    }

    /**
     * Counts cached entries only. Whether an entry is still loaded is checked later, in
     * getBestCachePrice and startShow.
     */
    public boolean isLoaded() {
        return !cacheAdapters.isEmpty();
    }

    protected void log(String log) {
        LogUtil.LogDByDebug(TAG + "-" + AdType + "-" + log);
    }

    /**
     * cache_number caps the explore group's total cache. The default 3 is passed to
     * NumberUtils.toInt, and any result at or below 0 also becomes 3. Example: "5" gives 5, "0"
     * gives 3.
     */
    private void getCustomParam() {
        if (config != null) {
            maxCacheCount = NumberUtils.toInt(config.customParams.get("cache_number"), 3);
            maxCacheCount = maxCacheCount > 0 ? maxCacheCount : 3;
            log("cache_number " + maxCacheCount);
        }
    }

    /**
     * 各个平台适配器 开始请求
     */
    private void requestAdapters() {
        // Local offline platforms are requested at once. Bidding, online out-platforms, the floor
        // group and the explore group wait for the TimeTaskManager callback registered under this
        // controller's toString().
        log(" requestAdapters:" + AdType);
        requestOfflineAdaptersOutPlat();//优先请求本地离线平台
        TimeTaskManager.getInstance().addTimeTask(this.toString(), new TimeTaskManager.TimeTaskCallback() {
            @Override
            public void taskTimeDown() {
                log(" net controller time down :");
                //定时器到达后开始竞价
                setRequestBid();
                //竞价后请求离线平台
                requestAdaptersOutPlat();
                //请求底价组
                requestFloorAdapters(true);
                //请求动态探价组
                requestExploreAdapters();
            }
        });
    }

    /**
     * Starts only one explore platform: the last shown one if it is still configured, otherwise
     * the first in priority order. Example: a saved price of 2.0 with an up rate of 1.2 gives a
     * floor of 2.4; with no saved price, the platform's configured price is used.
     */
    private void requestExploreAdapters() {
        if (mExplorePlatConfigs != null && !mExplorePlatConfigs.isEmpty()) {
            ExplorePlatConfig platConfig;
            if (mExplorePlatConfigs.containsKey(mLastShowPlatId)) {
                //优先读取上次的平台
                platConfig = mExplorePlatConfigs.get(mLastShowPlatId);

            } else {
                //其次读取第一个
                platConfig = mExplorePlatConfigs.values().iterator().next();
            }
            startNewAdapterRequest(platConfig, mExploratoryPrice > 0 ? mExploratoryPrice * platConfig.getUpExploreRate() : platConfig.getConfig().price);
        }
    }

    /**
     * Requests every floor platform that is not already requesting and is below its own cache cap.
     * The timer path passes true for a floor of 0.0; reSetConfig passes false so the explored
     * price becomes the floor.
     */
    private void requestFloorAdapters(boolean isOut) {
        if (mFloorPlatConfigs != null) {
            for (Map.Entry<Integer, ExplorePlatConfig> entry : mFloorPlatConfigs.entrySet()) {
                ExplorePlatConfig adapterConfig = entry.getValue();
                if (!requestingExploreAdapters.containsKey(entry.getKey()) && !exceedPlatCache(adapterConfig)) {
                    startNewAdapterRequest(adapterConfig, isOut ? 0.0 : mExploratoryPrice);
                }
            }
        }
    }

    /**
     * 处理离线线上平台
     */
    private void requestAdaptersOutPlat() {


        // Calls handle(0) on each online out-platform adapter that canNormalRequestAd reports
        // idle.
        if (outPlatAdapters.isEmpty()) {
            return;
        }
        log("requestAdaptersOutPlat ");
        for (Map.Entry<Integer, AdAdapter> entry : outPlatAdapters.entrySet()) {
            AdAdapter adapter = entry.getValue();
            if (canNormalRequestAd(adapter)) {
                log("requestAdaptersOutPlat platId " + adapter.getAdPlatId());
                adapter.handle(0);
            }
        }
    }

    /**
     * 处理离线线下平台
     */
    private void requestOfflineAdaptersOutPlat() {
        // Same as requestAdaptersOutPlat, but for the offline map. requestAdapters runs it before
        // the timer starts.
        if (offlineOutPlatAdapters.isEmpty()) {
            return;
        }
        log("requestOfflineAdaptersOutPlat ");

        for (Map.Entry<Integer, AdAdapter> entry : offlineOutPlatAdapters.entrySet()) {
            AdAdapter adapter = entry.getValue();
            if (canNormalRequestAd(adapter)) {
                log("requestOfflineAdaptersOutPlat platId " + adapter.getAdPlatId());
                adapter.handle(0);
            }
        }
    }

    /**
     * Idle means not requesting, not holding a success, not the adapter being shown, and not
     * reloading.
     */
    private boolean canNormalRequestAd(AdAdapter adapter) {
        return !adapter.getStateRequest() && !adapter.getStateSuccess() && adapter != mShowAdapter && !adapter.reloading;
    }

    //选择缓存最高价
    @Override
    public AdAdapter selectAdapter() {
        // Picks the highest price. On a tie, the lower priority value wins; if priorities also tie
        // and neither adapter is bidding, the lower getShowNumPercent wins. Example: A at 1.5 with
        // priority 2 and B at 1.5 with priority 1 gives B. Returns null only when the cache is
        // empty, every entry is skipped, or every price is below zero.
        AdAdapter adapter = null;
        double adapterPrice = 0.0; //获取adapters中最高价格
        log("selectAdapter ");
        for (int key : cacheAdapters.keySet()) {
            AdAdapter tempadapter = cacheAdapters.get(key);
            // Offline-config ads are held back while the network is up and the offline-control
            // flag for this ad type is on.
            if (isOfflineAdPlatDistribConfig(tempadapter.getAdPlatConfig()) && TimeTaskManager.getInstance().getNetStatus() && isOfflineControl()) {
                continue;
            }
            double price = tempadapter.getAdPrice();
            log(" selectAdapter adapter " + tempadapter.getAdPlatId() + " price " + price);
            if (price > adapterPrice) {
                adapter = tempadapter;
                adapterPrice = price;
            } else if (price == adapterPrice){
                // Lets a zero-priced first candidate be chosen, since no price can be greater than
                // the starting 0.0.
                if (adapter == null) {
                    adapter = tempadapter;
                    adapterPrice = price;
                } else {

                    if (tempadapter.getAdPriority() < adapter.getAdPriority()) {
                        adapter = tempadapter;
                        adapterPrice = price;
                    } else if (!tempadapter.isBidding() && !adapter.isBidding() && tempadapter.getAdPriority() == adapter.getAdPriority()) {
                        if (tempadapter.getShowNumPercent() < adapter.getShowNumPercent()){
                            adapter = tempadapter;
                            adapterPrice = price;
                        }

                    }

                }



            }


        }

        return adapter;
    }

    //插屏/视频开启离线控制配置
    private boolean isOfflineControl() {
        // Only interstitial and video slots have a control key. The flag is on only when the
        // custom param equals "1".
        String key;
        if (config.adzType == AdapterRegistry.INTERSTITIAL) {
            key = "int_api_offline_control";
        } else if (config.adzType == AdapterRegistry.VIDEO) {
            key = "rv_api_offline_control";
        } else {
            key = "";
        }
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        String value = config.customParams.get(key);
        return !TextUtils.isEmpty(value) && value.equals("1");
    }


    public Double getBestCachePrice() {

        // Each pass removes the selected ad from the cache if it is no longer loaded, re-requests
        // it when ensure is 1, and recurses. The cache shrinks on every pass, until a loaded ad's
        // price is returned or selectAdapter finds nothing and 0.0 is returned.
        AdAdapter adapter = selectAdapter();
        if (adapter == null) {
            return 0.0;
        }

        if (adapter.isLoaded()) {//加载完成

            return adapter.getAdPrice();
        } else {//已经加载失败
            removeAdapterFromCache(adapter);//从轮询缓存池移除
            if (cacheAdapters.isEmpty()) {//缓存为空时回调状态
                setVideoStateCallBack();
            }
            //ensure为1时重新请求
            if (adapter.getAdPlatConfig().ensure == 1) {
                adapter.handle(0);
            }

        }
        return getBestCachePrice();
    }

    /**
     * With an empty cache, neither callback is called.
     */
    public void show(AdShowCallback callback) {
        if (!cacheAdapters.isEmpty()) {
            AdAdapter adapter = selectAdapter();
            if (adapter != null) {
                startShow(adapter, callback);
            } else {
                callback.onAdFailedToShow("无可展示广告");
            }
        }
    }

    public boolean isRequestAds() {
        return isRequestAds;
    }


    /**
     * Stores the best competing prices on the shown adapter. maxSecondPrice is the highest other
     * cached price. The backup counts only adapters with a different priceAdzPlat, or the own
     * backup of same-priceAdzPlat max platforms. Example: others at 2.5 (same priceAdzPlat, not
     * max) and 1.8 (different) give 2.5 and 1.8. When maxbid_report is not 1, both are set to 0.
     */
    private void setShowAdapterSecondPrice(AdAdapter showAdapter) {
        if (showAdapter == null) {
            return;
        }

        double maxSecondPrice = 0.0;
        double maxSecondPriceBackup = 0.0;
        long max_bid_report = NumberUtils.toLong(config.customParams.get("maxbid_report"), 1);
        if (max_bid_report != 1) {
            showAdapter.setMaxSecondPrice(maxSecondPrice);
            showAdapter.setMaxSecondPriceBackUp(maxSecondPriceBackup);
            return;
        }

        int platId = showAdapter.getAdPlatId();
        int priceAdzPlat = showAdapter.getPriceAdzPlat();
        // A max platform starts from the second-bid values it already carries instead of 0.
        if (AdPlatManager.getInstance().isMaxId(platId)) {
            maxSecondPrice = showAdapter.second_max_bid_price;
            maxSecondPriceBackup = showAdapter.second_max_bid_price_backup;
        }
        for (AdAdapter adapter : cacheAdapters.values()) {
            if (adapter != null && showAdapter != adapter) {
                double tempPrice = adapter.getAdPrice();
                maxSecondPrice = Math.max(maxSecondPrice, tempPrice);
                if (adapter.getPriceAdzPlat() != priceAdzPlat) {
                    maxSecondPriceBackup = Math.max(maxSecondPriceBackup, tempPrice);
                } else if (adapter.isMaxPlat()) {
                    maxSecondPriceBackup = Math.max(maxSecondPriceBackup, adapter.second_max_bid_price_backup);
                }
            }

        }

        //互联互通平台
        String currentShowAdsCode = AdsShowManager.getInstance().getCurrentShowAdsCode(config.adzCode);
        // Other ad slots sharing the interstitial/video cache pool with the current show code also
        // contribute their cached prices.
        HashSet<String> codes = AdsRequestManager.getInstance().getIntVideoSharedCachePoolCode(currentShowAdsCode);
        if (codes != null) {
            //当前场景不允许互通时过滤对应类型
            boolean isDisableInt = false;
            boolean isDisableVideo = false;
            // When the scene disallows the other ad type from being shown in place of the current
            // one, codes of that type are skipped.
            if (TextUtils.equals(currentShowAdsCode, "INTERSTITAL") &&
                    !AdsRequestManager.getInstance().currentSceneCanVideoAllToIn1(0)) {
                isDisableVideo = true;
            }
            if (TextUtils.equals(currentShowAdsCode, "VIDEO") &&
                    !AdsRequestManager.getInstance().currentSceneCanIntAllToVideo1()) {
                isDisableInt = true;
            }
            log(" setShowAdapterSecondPrice isDisableVideo " + isDisableVideo + " isDisableInt " + isDisableInt);

            for (String adzCode : codes) {
                // Skips this slot's own code, whose cache was already scanned above, and empty
                // codes.
                if (TextUtils.equals(adzCode, config.adzCode) || TextUtils.isEmpty(adzCode)) {
                    continue;
                }
                if (isDisableInt && adzCode.contains("INTERSTITAL")) {
                    //已禁用插屏互通
                    continue;
                }
                if (isDisableVideo && adzCode.contains("VIDEO")) {
                    //已禁用视频互通
                    continue;
                }
                // The keys read here are the ones getIntVideoSecondPrice builds further down; a
                // missing value counts as 0.
                HashMap<String, Double> secondPrice = AdsRequestManager.getInstance().getIntVideoSecondPrice(showAdapter, adzCode);
                if (secondPrice != null && !secondPrice.isEmpty()) {
                    maxSecondPrice = Math.max(NumberUtils.toDouble(secondPrice.get("second_price_max"), 0), maxSecondPrice);
                    maxSecondPriceBackup = Math.max(NumberUtils.toDouble(secondPrice.get("second_price_backup"), 0), maxSecondPriceBackup);
                }
            }
        }

        showAdapter.setMaxSecondPrice(maxSecondPrice);
        showAdapter.setMaxSecondPriceBackUp(maxSecondPriceBackup);
        log("setShowAdapterSecondPrice maxSecondPrice " + maxSecondPrice + " maxSecondPriceBackUp " + maxSecondPriceBackup);
    }

    /**
     * 开启播放
     */
    private void startShow(AdAdapter adapter, final AdShowCallback callback) {
        // The ad leaves the cache first so it can't be picked again, whether it shows or not.
        removeAdapterFromCache(adapter);//从本地缓存移除
        if (adapter.isLoaded()) {
            // mShowAdapter is set before the callback and before startShowAd, so pause, resume,
            // getShowOutTime and the timeout runnable reach this adapter. The second prices are
            // stored before startShowAd is called.
            mShowAdapter = adapter;
            callback.onAdSuccessShow(adapter.getAdPrice());
            adapter.addFullScreenView();
            setShowAdapterSecondPrice(adapter);
            adapter.startShowAd();
            if (cacheAdapters.isEmpty()) {//缓存为空时回调状态
                setVideoStateCallBack();
            }
        } else {//播放失败的再次重新请求
            // When the ad is no longer loaded, ensure platforms and floor-group platforms missing
            // from requestPlatIdAdapters are reloaded. Then the next ad is tried. Each recursive
            // show removes one entry, so it ends with a show or onAdFailedToShow.
            log("startShow show next ");
            //ensure平台或未在请求中的底价组平台重新请求
            if (adapter.getAdPlatConfig().ensure == 1 || (!isExplorePlat(adapter) && !requestPlatIdAdapters.containsKey(adapter.getAdPlatId()))) {
                //重复加载
                adapter.handle(0);
            }
            if (cacheAdapters.isEmpty()) {
                callback.onAdFailedToShow("视频全部播放完");
            } else {
                show(callback);
            }
        }
    }


    /**
     * 移除缓存的适配器
     */
    private void removeAdapterFromCache(AdAdapter adapter) {
        //计算实际cacheAdapters内所存的key
        int platId = adapter.getPlatExtraParam() != null ? adapter.getPlatExtraParam().getPlatID() : adapter.getAdPlatId();
        // Uses the possibly shifted key that addCacheAdapter recorded in PlatExtraParam, otherwise
        // the plain platId. For repeat platforms it undoes the per-platform and explore-total
        // increments made in onAdLoaded.
        cacheAdapters.remove(platId);
        if (isRepeatPlat(adapter)) {
            boolean isExplore = isExplorePlat(adapter);
            Map<Integer, ExplorePlatConfig> platConfigMap = isExplore ? mExplorePlatConfigs : mFloorPlatConfigs;
            ExplorePlatConfig platConfig = platConfigMap.get(adapter.getAdPlatId());
            if (platConfig != null) {
                countCache(platConfig, false);
            }
            if (isExplore) {
                mExploreCacheCount--;
            }

        }
    }

    /**
     * 获取展示超时时长
     */
    protected int getShowOutTime() {
        // Uses the shown adapter's own timeout, otherwise 4000 ms.
        if (mShowAdapter != null) {
            return mShowAdapter.getShowOutTime();
        } else
            return SHOW_TIME;
    }


    public void onAdBidPrice(AdAdapter adapter) {
        notifyBidSuccess(adapter);
    }

    /**
     * Overwrites the explored price with the shown price when it is positive, even if that lowers
     * it, and saves price and platform for initAd to restore next time.
     */
    public void onAdStarted(AdAdapter adapter) {
        saveMaxFloorPrice(adapter.getAdPrice());
        saveShowPlatParam(adapter.getAdPrice(),adapter.getAdPlatId());

    }

    public void onAdClosed(AdAdapter adapter) {
        log("onAdClosed " + adapter.getAdPlatId());
        // Clears the shown adapter before anything else; bidding adapters stop after closeBid.
        mShowAdapter = null;
        super.closeBid(adapter);
        if (adapter.isBidding()) {     //关闭竞价后不用再次轮巡
            return;
        }

        // ensure == 1 excludes isRepeatPlat, so an ad takes either this reload or the repeat path
        // below, never both. The reload runs immediately, with its failure counter reset.
        if (adapter.getAdPlatConfig().ensure == 1 && containsOutPlat(adapter)) {//可重复请求 发起加载
            adapter.reLoadTime  = 0;
            adapter.reLoad(0);
        }
        //可重复请求的探价池&底价组平台 发起复竞请求
        if (isRepeatPlat(adapter)) {
            boolean isExplore = isExplorePlat(adapter);//是否探价池
            Map<Integer, ExplorePlatConfig> platConfigMap = isExplore ? mExplorePlatConfigs : mFloorPlatConfigs;
            ExplorePlatConfig platConfig = platConfigMap.get(adapter.getAdPlatId());
            if (platConfig != null) {
                dealCloseRotaRequest(adapter, platConfig, isExplore);
            }
        }
    }

    /**
     * First marks every explore platform currently requesting as shown, so its pending result is
     * handled as an after-show request. An explore platform re-requests at the explored price
     * times its up rate if it is not requesting and both caps allow; example: 2.0 × 1.1 gives 2.2.
     * A floor platform that is requesting is marked shown; otherwise, while it is under its cap,
     * it uses the same price when it has cached ads and 0 when it has none.
     */
    private void dealCloseRotaRequest(AdAdapter adapter, ExplorePlatConfig platConfig, boolean isExplore) {
        updateExploreAdShowStatus();
        if (isExplore) {
            if (!requestingExploreAdapters.containsKey(adapter.getAdPlatId()) && !exceedPlatCache(platConfig) && !exceedMaxCache()) {
                startNewAdapterRequest(platConfig, mExploratoryPrice * platConfig.getUpExploreRate());
            }
        } else {
            if (requestingExploreAdapters.containsKey(adapter.getAdPlatId())) {
                //已经在请求中的平台状态需更正为已展示
                platConfig.setHasAdShow(true);
            } else if (!exceedPlatCache(platConfig)) {
                startNewAdapterRequest(platConfig, platConfig.getCurrentCacheCount() > 0 ? mExploratoryPrice * platConfig.getUpExploreRate() : 0.0);
            }
        }
    }

    /**
     * 探价组 展示完请求更新为已经生效的广告状态不需复竞
     * 因为还在请求中的表现在了展示上
     */
    private void updateExploreAdShowStatus() {
        // Only explore configs are flagged here; floor ids in the requesting map have no explore
        // entry and are skipped.
        for (Integer platId : requestingExploreAdapters.keySet()) {
            log("正在请求中 "+platId);
            ExplorePlatConfig cfg = mExplorePlatConfigs.containsKey(platId) ? mExplorePlatConfigs.get(platId) : null;
            if (cfg != null) {
                cfg.setHasAdShow(true);
            }
        }
    }

    private boolean exceedMaxCache() {
        log("当前探价组缓存 "+mExploreCacheCount+" 最大缓存 "+maxCacheCount);
        // Example: 3 cached with a limit of 3 counts as exceeded. Before load() sets maxCacheCount
        // it is 0, so this already reports true at 0 cached.
        return mExploreCacheCount >= maxCacheCount;
    }

    private boolean isExplorePlat(AdAdapter adapter) {
        // Any floorBidGroup other than 1 counts as explore.
        return adapter.getAdPlatConfig().floorBidGroup != 1;
    }

    private boolean containsOutPlat(AdAdapter adapter) {
        // True when the platform is in either out-platform map.
        return outPlatAdapters.containsKey(adapter.getAdPlatId()) || offlineOutPlatAdapters.containsKey(adapter.getAdPlatId());
    }

    public void onAdLoaded(AdAdapter adapter) {
        log(" onAdLoaded " + adapter.getAdPlatId() + " price " + adapter.getAdPrice());
        //所有平台请求成功缓存最大值
        if (adapter.getAdPrice() > mExploratoryPrice) {
            saveMaxFloorPrice(adapter.getAdPrice());
        }
        //非竞价回调
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            // WTF-type loads are cached under a key that may be shifted, and their reload counter
            // is reset.
            addCacheAdapter(adapter);
            adapter.reLoadTime  = 0;
            if (isRepeatPlat(adapter)) {
                boolean isExplore = isExplorePlat(adapter);
                Map<Integer, ExplorePlatConfig> platConfigMap = isExplore ? mExplorePlatConfigs : mFloorPlatConfigs;
                ExplorePlatConfig platConfig = platConfigMap.get(adapter.getAdPlatId());
                if (isExplore) {
                    // The explore total rises even when the config is gone; removeAdapterFromCache
                    // lowers it without needing the config.
                    mExploreCacheCount++;
                }
                if (platConfig != null) {
                    countCache(platConfig, true);
                    dealSuccessRotaRequest(adapter, platConfig, isExplore);
                } else {
                    //未找到平台配置
                    requestingExploreAdapters.remove(adapter.getAdPlatId());
                    if (isExplore && !exceedMaxCache()) {
                        requestNewExplorePlat(0, adapter.getAdPrice());
                    }
                }
                if (!isCacheExploratoryPrice) {
                    isCacheExploratoryPrice = true;
                    // Runs once per controller: the first explore platform not requesting and
                    // under its cap starts at this load's price times its up rate.
                    if (!exceedMaxCache()) {
                        log("发起第二条探价组探价");
                        requestNewExplorePlat(-1, adapter.getAdPrice());
                    }
                }


            }
        } else {
            // Other bid types go in under the plain platId, replacing any entry with that key, and
            // the bidding logic is notified.
            cacheAdapters.put(adapter.getAdPlatId(), adapter);
            notifyBidLoadComplete(adapter, true);
        }
    }

    private void saveMaxFloorPrice(double maxPrice) {
        // Zero and negative prices are ignored, so a free or failed price never resets the
        // explored price.
        if (maxPrice > 0) {
            mExploratoryPrice = maxPrice;
        }

    }
    /**
     * Stored under AdType + key, so each ad type keeps its own last shown platform and price.
     */
    private static String LAST_SHOW_PLAT_ID = "LAST_SHOW_PLAT_ID";
    private static String LAST_SHOW_PLAT_PRICE = "LAST_SHOW_PLAT_PRICE";
    private int mLastShowPlatId;
    /**
     * Read from cache_number in getCustomParam; it stays 0 until load() runs.
     */
    private int maxCacheCount;//探价组最大缓存数量

    private void saveShowPlatParam(double price,int platId) {
        SharedPreferencesUtil.getInstance().setString(AdType+LAST_SHOW_PLAT_PRICE,""+price);
        SharedPreferencesUtil.getInstance().setInt(AdType+LAST_SHOW_PLAT_ID,platId);

    }


    /**
     * 复竞 重新请求逻辑 成功处理并重新发起请求
     */
    private void dealSuccessRotaRequest(AdAdapter adapter, ExplorePlatConfig platConfig, boolean isExplore) {
        // The show flag is consumed here, so only the first result after a show takes the
        // after-show path.
        if (platConfig.hasAdShow()) {
            platConfig.setHasAdShow(false);
            afterShowRequest(platConfig, isExplore, adapter);
        } else {
            //没有展示 按请求成功处理
            repeatRequestSuccess(adapter, platConfig, isExplore);
        }
    }

    /**
     * 存在展示后的重新请求逻辑
     */
    private void afterShowRequest(ExplorePlatConfig platConfig, boolean isExplore, AdAdapter adapter) {
        // The floor comes from the explored price, not from this ad's price. An explore platform
        // re-requests itself while both caps allow. When only its own cap is full, another explore
        // platform is started before this one's requesting entry is released, so the current
        // platform is still skipped. A floor platform re-requests unless full, at the explored
        // price if it has cached ads and 0 otherwise.
        log("存在平台展示 将按照展示后重请求逻辑请求");
        //探价上浮 复竞底价根据展示后探价处理
        double explorePrice = mExploratoryPrice * platConfig.getUpExploreRate();
        if (isExplore) {
            if (!exceedMaxCache()) {
                if (!exceedPlatCache(platConfig)) {
                    startNewAdapterRequest(platConfig, explorePrice);
                    return;
                }
                //未满可新增请求
                requestNewExplorePlat(0, 0);
            }
            requestingExploreAdapters.remove(adapter.getAdPlatId());
        } else {
            if (exceedPlatCache(platConfig)) {
                //达到最大缓存不再请求
                requestingExploreAdapters.remove(adapter.getAdPlatId());
            } else {
                //有缓存时使用探价 否则底价为0
                double floorPrice = platConfig.getCurrentCacheCount() > 0 ?
                        explorePrice : 0;
                startNewAdapterRequest(platConfig, floorPrice);
            }

        }
    }

    /**
     * 复竞重新请求逻辑 失败处理并重新发起请求
     */
    private void dealFailRotaRequest(AdAdapter adapter, ExplorePlatConfig platConfig, boolean isExplore) {
        //处理失败数
        if (platConfig.hasAdShow()) {
            // A pending show takes priority over the failure: the next request uses the after-show
            // floor instead of a lowered one.
            platConfig.setHasAdShow(false);
            afterShowRequest(platConfig, isExplore, adapter);
        } else {
            repeatRequestFail(adapter, platConfig, isExplore);
        }
    }

    public void onAdFailedToLoad(AdAdapter adapter) {
        log("onAdFailedToLoad adapter " + adapter.getAdPlatId());
        // Only WTF-type loads get repeat handling; other bid types just report the failed bid
        // load.
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            if (isRepeatPlat(adapter)) {
                boolean isExplore = isExplorePlat(adapter);

                Map<Integer, ExplorePlatConfig> platConfigMap = isExplore ? mExplorePlatConfigs : mFloorPlatConfigs;
                ExplorePlatConfig platConfig = platConfigMap.get(adapter.getAdPlatId());
                if (platConfig == null) {
                    //探价池暂时没配置不需重复发起请求
                    requestingExploreAdapters.remove(adapter.getAdPlatId());
                    if (isExplore && !exceedMaxCache()) {
                        // With no config left, the next explore platform is started at its own
                        // configured price.
                        requestNewExplorePlat(1, adapter.getAdPrice());
                    }
                } else {
                    dealFailRotaRequest(adapter, platConfig, isExplore);
                }
            } else {
                //按失败次数间隔30s重新请求
                adapter.reLoad(++adapter.reLoadTime  * 30 * 1000);
            }
        } else {
            notifyBidLoadComplete(adapter, false);
        }
    }

    /**
     * 复竞重新请求逻辑 执行逻辑
     */
    private void repeatRequestFail(AdAdapter adapter, ExplorePlatConfig platConfig, boolean isExplore) {
        // Once the explore total is full, explore failures only release the platform. The floor
        // group is not affected by that cap.
        if (isExplore && exceedMaxCache()) {
            log("超过最大缓存限制 不发起探价组请求");
            //包含从底价组中请求探价组
            requestingExploreAdapters.remove(adapter.getAdPlatId());
            return;
        }
        PlatExtraParam extraParam = adapter.getPlatExtraParam();
        //当前底价为0 探价池直接切换平台
        if (extraParam != null && extraParam.getMaxFloorPrice() == 0) {
            // At a zero floor, an explore platform hands over to another explore platform at that
            // platform's configured price. It does this before releasing its requesting entry, so
            // the failed platform itself is skipped in the search.
            if (isExplore) {
                requestNewExplorePlat(1,adapter.getAdPrice());
                requestingExploreAdapters.remove(adapter.getAdPlatId());
            } else {
                //底价组发起原广告位轮巡
                log("发起间隔请求 "+adapter.getAdPlatId());
                // A floor platform already at zero retries the same adapter after a delay that
                // grows by 30 s per failure.
                adapter.reLoad((++adapter.reLoadTime) * 30 * 1000);
            }


        } else if (adapter.reLoadTime  >= platConfig.getMaxReqFailTimes()) {
            log("达到最大失败 发起底价0请求 "+adapter.getAdPlatId());
            adapter.reLoadTime  = 0;
            extraParam.setMaxFloorPrice(0);
            adapter.reLoad(0);
        } else if (adapter.reLoadTime  < platConfig.getMaxReqFailTimes()) {
            log("小于最大失败 发起向下探价"+adapter.getAdPlatId());
            adapter.reLoadTime++;
            extraParam.setMaxFloorPrice(extraParam.getMaxFloorPrice() * platConfig.getDownExploreRate());
            adapter.reLoad(0);
        }
    }

    /**
     * 复竞重新请求逻辑 执行逻辑
     */
    private void repeatRequestSuccess(AdAdapter adapter, ExplorePlatConfig platConfig, boolean isExplore) {
        // With no show in between, the floor climbs from this ad's own price. Example: 1.5 × 1.2
        // gives 1.8. An explore platform repeats while both caps allow; when only its own cap is
        // full, another platform is started before this one's entry is released.
        double explorePrice = adapter.getAdPrice() * platConfig.getUpExploreRate();
        if (isExplore) {
            if (!exceedMaxCache()) {
                if (!exceedPlatCache(platConfig)) {
                    startNewAdapterRequest(platConfig, explorePrice);
                    return;
                }
                //探价
                requestNewExplorePlat(0,0);
            }
            requestingExploreAdapters.remove(adapter.getAdPlatId());
        } else {
            if (exceedPlatCache(platConfig)) {

                //达到最大缓存
                requestingExploreAdapters.remove(adapter.getAdPlatId());
            } else {
                startNewAdapterRequest(platConfig, explorePrice);
            }
        }
    }

        /**
         * 发起请求逻辑
         */
    private void startNewAdapterRequest(ExplorePlatConfig platConfig, double floorPrice) {
        // Always creates a new adapter and registers it in requestingExploreAdapters, replacing
        // any earlier adapter for that platId. It clears the show flag, sets the timeout, and sets
        // a fresh PlatExtraParam holding the floor before calling handle(0). If no adapter class
        // exists or creation fails, nothing changes and any existing requesting entry stays.
        PlatConfig config = platConfig.getConfig();
        Class ct = getAdapterClass(config.platId);
        if (ct == null) {
            log("addOutPlatAdapter 无此适配器 : " + config.platId);
            return;
        }
        AdAdapter adapter = newDAUAdsdapter(ct, config);
        if (adapter == null) {
            return;
        }
        int platId = platConfig.getConfig().platId;
        log("开始请求 "+platId+" 设置底价 "+floorPrice);
        platConfig.setHasAdShow(false);
        requestingExploreAdapters.put(platId, adapter);
        adapter.setReqOutTime(skipOutTime);//设置请求超时
        //下次向下探价基数
        PlatExtraParam extraParam = new PlatExtraParam();
        extraParam.setMaxFloorPrice(floorPrice);
        adapter.setPlatExtraParam(extraParam);
        adapter.handle(0);
    }


    //非竞价且ensure不为1的平台可复竞
    private boolean isRepeatPlat(AdAdapter adapter) {
        // Non-bidding platforms with ensure other than 1 use the repeat-request paths; ensure
        // platforms use plain reloads.
        return !adapter.isBidding() && adapter.getAdPlatConfig().ensure != 1;
    }

    /**
     * 加入缓存池 处理 相同平台相同底价加入缓存 轮巡时被覆盖
     */
    private void addCacheAdapter(AdAdapter adapter) {
        // Adds 100000 until the key is free, so loads of the same platform don't replace each
        // other. Example: platform 12 cached three times uses keys 12, 100012 and 200012. The key
        // is recorded in PlatExtraParam so removeAdapterFromCache can find it.
        int platId = adapter.getAdPlatId();
        while (cacheAdapters.containsKey(platId)) {
            platId += 100000;
        }
        if (adapter.getPlatExtraParam() != null) {
            adapter.getPlatExtraParam().setPlatID(platId);
        }
        //计算实际cacheAdapters内所存的key
        cacheAdapters.put(platId, adapter);
    }

    /**
     * Moves the per-platform cache count up or down by one through updateCurrentCacheCount.
     */
    private void countCache(ExplorePlatConfig platConfig, boolean isAdd) {
        if (isAdd) {
            platConfig.updateCurrentCacheCount(platConfig.getCurrentCacheCount() + 1);
        } else {
            platConfig.updateCurrentCacheCount(platConfig.getCurrentCacheCount() - 1);
        }
    }

    /**
     * The floor argument picks the price: 0 uses the explored price times the up rate, -1 uses
     * maxFloorPrice times the up rate, and any other value uses the configured price.
     * maxFloorPrice is read only for -1. At most one request starts: the first explore platform in
     * priority order that is not requesting and is under its cap. If none qualifies, nothing
     * starts.
     */
    private void requestNewExplorePlat(int floor, double maxFloorPrice) {
        //选择最合适的平台进行探价
        if (mExplorePlatConfigs != null) {
            for (Map.Entry<Integer, ExplorePlatConfig> entry : mExplorePlatConfigs.entrySet()) {
                ExplorePlatConfig platConfig = entry.getValue();
                if (requestingExploreAdapters.containsKey(entry.getKey()) || exceedPlatCache(platConfig)) {
                    continue;
                }
                double explorePrice;
                if (floor == 0) {
                    explorePrice = mExploratoryPrice * platConfig.getUpExploreRate();
                } else if (floor == -1){
                    explorePrice = maxFloorPrice * platConfig.getUpExploreRate();
                }else {
                    explorePrice = platConfig.getConfig().price;
                }

                startNewAdapterRequest(platConfig, explorePrice);
                break;
            }
        }

    }

    /**
     * 超过平台最大缓存
     */
    private boolean exceedPlatCache(ExplorePlatConfig platConfig) {
        log(platConfig.getPlatId()+" 缓存数 "+platConfig.getCurrentCacheCount()+" 最大缓存数 "+platConfig.getMaxCacheCount());
        // Example: 2 cached with a limit of 2 counts as exceeded, which blocks new requests for
        // that platform.
        return platConfig.getCurrentCacheCount() >= platConfig.getMaxCacheCount();
    }

    /**
     * 各个平台适配器 停播
     */
    public void pause() {
        // Only the adapter currently showing receives pause; cached ads are untouched.
        if (mShowAdapter != null) {
            mShowAdapter.onPause();
        }
    }

    /**
     * 各个平台适配器 开播
     */
    public void resume() {
        // Only the adapter currently showing receives resume.
        if (mShowAdapter != null) {
            mShowAdapter.onResume();
        }
    }

    /**
     * onAdSuccessShow gets the ad's price before startShowAd is called; onAdFailedToShow gets a
     * message when nothing could be shown.
     */
    public interface AdShowCallback {

        void onAdSuccessShow(double price);

        void onAdFailedToShow(String error);
    }

    @Override
    public HashMap<String, Double> getIntVideoSecondPrice(AdAdapter adapter) {
        // Serves other slots in the shared cache pool and returns the keys that
        // setShowAdapterSecondPrice reads. Unlike that method it excludes no adapter, since the
        // asking adapter belongs to another slot. Returns null for a null adapter or when
        // maxbid_report is not 1.
        if (adapter == null || NumberUtils.toLong(config.customParams.get("maxbid_report"), 1) != 1) {
            return null;
        }

        double maxSecondPrice = 0.0;
        double maxSecondPriceBackup = 0.0;
        int priceAdzPlat = adapter.getPriceAdzPlat();
        for (AdAdapter tempadapter : cacheAdapters.values()) {
            if (tempadapter == null) {
                continue;
            }
            double tempPrice = tempadapter.getAdPrice();
            maxSecondPrice = Math.max(maxSecondPrice, tempPrice);
            // The backup counts only adapters with a different priceAdzPlat, or the stored backup
            // of same-priceAdzPlat max platforms.
            if (tempadapter.getPriceAdzPlat() != priceAdzPlat) {
                maxSecondPriceBackup = Math.max(maxSecondPriceBackup, tempPrice);

            } else if (tempadapter.isMaxPlat()) {
                maxSecondPriceBackup = Math.max(maxSecondPriceBackup, tempadapter.second_max_bid_price_backup);
            }

        }
        HashMap<String, Double> secondPrice = new HashMap<>();
        secondPrice.put("second_price_max", maxSecondPrice);
        secondPrice.put("second_price_backup", maxSecondPriceBackup);
        return secondPrice;
    }


}
