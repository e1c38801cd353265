/*
 * Runs a waterfall ad controller that keeps loaded ads in a cache and picks one to show. Waterfall
 * adapters are sorted into a price ladder. load() rebuilds every adapter map from the config and
 * arms a timer whose callback starts an exploratory round at the rung at or below the saved
 * exploratory price. The round then climbs rungs as loads succeed and steps one rung down when a
 * rung in the current round fails. The exploratory price is stored through SharedPreferencesUtil
 * and updated by loads, closes and show starts. External and offline platform adapters load
 * outside the ladder, and show() chooses among cached adapters by quality-weighted eCPM, then real
 * price, then priority. init() must run first, because it creates the main-thread handler that
 * group loads and the default explore are posted on.
 */
package com.ads.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import config.AdzConfig;
import config.PlatConfig;
import explore.AdmobKVExploreConfig;

import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.DevLog;
import com.common.common.utils.NumberUtils;
import com.ads.adapters.AdAdapter;
import com.ads.adapters.AdapterRegistry;
import com.jh.adquality.ShowSelectionResult;
import com.jh.sdk.AdsRequestManager;
import com.jh.sdk.AdsShowManager;
import com.jh.utils.AdPlatManager;
import com.jh.utils.TierParser;
import com.jh.utils.TimeTaskManager;
import com.utils.AdsBidType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

// 探索控制器，管理广告请求和展示逻辑
public class AdExploreController extends DAUClusterBidController {
    // 日志标签
    String tag = "DAUClusterController";
    // 探索价格名称
    private String EXPLORATORY_PRICE_NAME = "new_exploratory_price";
    // Admob瀑布流平台ID
    private static final int ADMOB_WATERFALL_PLAT_ID = 108;
    // 旋转上报类型：启动、低探索、高探索
    private static final int ROTA_START_REPORT = 1;
    /**
     * Chosen when the saved exploratory price is below the lowest ladder rung; success is then
     * judged by the floor-bid external platforms in floorBidPlatIds.
     */
    private static final int ROTA_LOW_EXPLORE_REPORT = 2;
    /**
     * Chosen when the saved exploratory price is at or above the lowest rung; success is then
     * judged by the waterfall platform ids collected in rotaReportPlatIds.
     */
    private static final int ROTA_HIGH_EXPLORE_REPORT = 3;

    // 瀑布流适配器映射
    HashMap<Integer, AdAdapter> waterfallAdapters = new HashMap();
    // 正在请求的适配器映射
    Map<Integer, AdAdapter> requestingAdapters = new ConcurrentHashMap();
    // 价格到适配器的有序映射
    TreeMap<Double, AdAdapter> pricedAdapters = new TreeMap();
    // 外部平台适配器映射
    HashMap<Integer, AdAdapter> outPlatAdapters = new HashMap();
    // 离线外部平台适配器映射
    HashMap<Integer, AdAdapter> offlineOutPlatAdapters = new HashMap();
    // 是否正在上报旋转
    private boolean rotaReporting;
    // 旋转上报类型
    private int rotaReportType;
    // 旋转上报的平台ID
    List<Integer> rotaReportPlatIds = new ArrayList();
    // 保底竞价组的外部平台ID
    List<Integer> floorBidPlatIds = new ArrayList();
    // 最大缓存数量
    private int maxCacheCount;
    // 探索缓存计数
    private int mExploreCacheCount;
    // 保守价格
    private double mConservativePrice;
    // 默认价格
    private double mDefaultPrice;
    // 是否缓存探索价格
    private boolean isCacheExploratoryPrice;
    // 是否单次探索
    private boolean mSingleExplore;
    // 是否重新启动请求
    private boolean mRelaunchReq;
    // 失败后是否请求
    private boolean mReqAfterFail;
    // 是否跳过请求
    private boolean mSkipReq;
    // 是否正在请求广告
    private boolean isRequestAds;
    /**
     * Request timeout in milliseconds given to each newly created adapter; initAd derives it from
     * config.skipOutTime seconds and raises anything under 30000 to 60000.
     */
    int reqOutTime;
    // 默认展示超时时间
    int defaultShowOutTime = 4000;
    // 处理器
    public Handler mHandler;
    // 分组加载任务
    private GroupLoadRunnable mGroupLoadRunable;
    // 展示超时任务
    protected Runnable TimeShowRunnable = new Runnable() {

        @Override
        public void run() {
            // When this runs while an ad is showing, the adapter is told of the timeout and
            // cleared, so later calls treat nothing as showing.
            if (mShowAdapter != null) {
                int adPlatId = mShowAdapter.getAdPlatId();
                mShowAdapter.notifyShowTimeOut();
                mShowAdapter = null;
            }
        }
    };

    // 添加适配器请求
    private void addAdapterRequest(GroupLoadRunnable group, double price, boolean b, boolean explore) {
        // Looks up the rung by its exact price key, so a price with no rung does nothing; callers
        // pass keys taken from pricedAdapters.
        AdAdapter adapter = pricedAdapters.get(price);
        if (adapter != null) {
            // Resetting the retry counter gives the adapter a fresh retry budget in
            // onAdFailedToLoad for this round.
            adapter.reLoadTime = 0;
            // Retry on failure is allowed only for exploratory picks (b) and only while
            // ReqAfterFail is not "1"; explore decides whether a later success keeps climbing.
            setAdapterReqType(adapter, b && mReqAfterFail, explore);
            // The ad on screen is excluded so it is not reloaded underneath the show; a skipped
            // adapter is still tracked in requestingAdapters below.
            if (!adapter.getStateRequest() && !adapter.getStateSuccess() && adapter != mShowAdapter) { // 防止已经在请求中的广告被重复请求
                adapter.setStateStart();
                group.addAdapter(adapter);
            }
            // An already loaded rung will not report onAdLoaded again, so the climb continues from
            // here: in skip mode from its real loaded price, otherwise from its configured price.
            if(explore && adapter.getStateSuccess()){
                if(mSkipReq){
                    keepExplore(adapter.getAdPrice(),false);
                }else{
                    keepExplore(adapter.getAdPlatConfig().price);
                }
            }
            // Rung ids are collected only during a rotation cycle; checkPlatSuccess and onAdLoaded
            // look them up to decide success for the high-explore report.
            if(rotaReporting){
                rotaReportPlatIds.add(adapter.getAdPlatId());
            }
            // Every rung picked for this round is recorded whether or not it was added to the
            // group, so isRequestComplete and the load callbacks can tell which results belong to
            // the current round.
            requestingAdapters.put(getAdapterExecutionKey(adapter), adapter);
        }
    }

    // 添加新平台适配器
    private void addNewPlatAdapter(List<PlatConfig> platConfigs) {
        // Adapters are keyed by execution key, so several tier configs of one platform get
        // separate adapters; a known key reuses its adapter with the new config instead of
        // building another.
        for (int i = 0; i < platConfigs.size(); i++) {
            PlatConfig platConfig = platConfigs.get(i);
            Class adPlatClass = getAdapterClass(platConfig.platId);
            if (adPlatClass != null) {
                int requestKey = getConfigExecutionKey(platConfig);
                if (waterfallAdapters.containsKey(requestKey)) {
                    AdAdapter oldAdapter = waterfallAdapters.get(requestKey);
                    oldAdapter.reSetConfig(config, platConfig);
                    waterfallAdapters.put(requestKey, oldAdapter);
                } else {
                    AdAdapter adapter = newDAUAdsdapter(adPlatClass, platConfig);
                    if (adapter != null) {
                        adapter.setReqOutTime(reqOutTime);

                        // mDefaultPrice ends as the lowest price among init-bid-group configs;
                        // once positive it is only lowered here, e.g. configs priced 3.0 then 1.5
                        // leave 1.5.
                        if (platConfig.initBidGroup == 1) {
                            mDefaultPrice = mDefaultPrice <= 0 ? platConfig.price : Math.min(mDefaultPrice,platConfig.price);
                        }
                        waterfallAdapters.put(requestKey, adapter);
                    }
                }
            }
        }
        // The ladder is rebuilt from scratch after each config change; adapters with the same
        // configured price share one key, so only the one visited last stays on the ladder.
        sortAdaptersByPrice(waterfallAdapters);
        printWfExploreGroups();
    }

    /**
     * Keeps only configs that are offline-distributed, keyed by platform id, and an empty list
     * clears the map; known ids reuse their adapter with the new config, new ones get reqOutTime.
     */
    private void addOfflineOutPlatAdapter(List<PlatConfig> outPlatConfigs) {
        if (outPlatConfigs.size() == 0) {
            offlineOutPlatAdapters.clear();
        }
        for (int i = 0; i < outPlatConfigs.size(); i++) {
            PlatConfig platConfig = outPlatConfigs.get(i);
            Class adPlatClass = getAdapterClass(platConfig.platId);
            if (adPlatClass != null) {
                if(!isOfflineAdPlatDistribConfig(platConfig)){ //非离线平台不加载
                    continue;
                }
                if (offlineOutPlatAdapters.containsKey(platConfig.platId)) {
                    AdAdapter oldAdapter = offlineOutPlatAdapters.get(platConfig.platId);
                    oldAdapter.reSetConfig(config, platConfig);
                    offlineOutPlatAdapters.put(platConfig.platId, oldAdapter);
                } else {
                    AdAdapter adapter = newDAUAdsdapter(adPlatClass, platConfig);
                    if (adapter != null) {
                        adapter.setReqOutTime(reqOutTime);
                        offlineOutPlatAdapters.put(platConfig.platId, adapter);
                    }
                }
            }
        }
    }

    /**
     * Counterpart of addOfflineOutPlatAdapter for online external platforms: offline configs are
     * skipped, and floorBidPlatIds is rebuilt from scratch through putOutPlat on each call.
     */
    private void addOutPlatAdapter(List<PlatConfig> outPlatConfigs) {
        if (outPlatConfigs.size() == 0) {
            outPlatAdapters.clear();
        }
        floorBidPlatIds.clear();
        for (int i = 0; i < outPlatConfigs.size(); i++) {
            PlatConfig platConfig = outPlatConfigs.get(i);
            Class adPlatClass = getAdapterClass(platConfig.platId);
            if (adPlatClass != null) {
                if(isOfflineAdPlatDistribConfig(platConfig)){ //过滤离线平台
                    continue;
                }
                if (outPlatAdapters.containsKey(platConfig.platId)) {
                    AdAdapter oldAdapter = outPlatAdapters.get(platConfig.platId);
                    oldAdapter.reSetConfig(config, platConfig);
                    putOutPlat(platConfig, oldAdapter);
                } else {
                    AdAdapter adapter = newDAUAdsdapter(adPlatClass, platConfig);
                    if (adapter != null) {
                        adapter.setReqOutTime(reqOutTime);
                        putOutPlat(platConfig, adapter);
                    }
                }
            }
        }
    }

    // 生成AdQuality权重缓存key
    private long buildWeightCacheKey(int adzPlat, int adzType) {
        // Packs the platform into the high 32 bits and the type into the low 32, e.g. adzPlat 3
        // and adzType 2 give 3 * 2^32 + 2 = 12884901890; the mask keeps a negative type from
        // spilling into the high half.
        return (((long) adzPlat) << 32) ^ (adzType & 0xffffffffL);
    }

    // 计算AdQuality加权ECPM
    private double calculateWeightedEcpm(double realEcpm, double weightPercent) {
        // The weight is a percentage: a real eCPM of 2.0 with weight 80 gives 1.6, and weight 100
        // leaves the price unchanged.
        return realEcpm * weightPercent / 100.0;
    }

    /**
     * An offline-distributed adapter is held out only when the network status check and the
     * offline control flag are both true; every other cached adapter competes.
     */
    private boolean canJoinShowSelection(AdAdapter adapter) {
        if (isOfflineAdPlatDistribConfig(adapter.getAdPlatConfig())
                && TimeTaskManager.getInstance().getNetStatus() && isOfflineControl()) {
            return false;
        }
        return true;
    }

    // 检查平台是否加载成功
    private void checkPlatSuccess() {
        // Outside a rotation cycle there is nothing to report.
        if(!rotaReporting){
            return ;
        }
        boolean isPlatSuccess = false;
        // A high-explore cycle succeeds when any rung requested in this cycle is cached; low and
        // start cycles look at the floor-bid external platforms instead.
        if (rotaReportType == ROTA_HIGH_EXPLORE_REPORT) {
            isPlatSuccess = loadPlatSuccess(rotaReportPlatIds);
        } else {
            isPlatSuccess = loadPlatSuccess(floorBidPlatIds);
        }
        if (isPlatSuccess) {
            rotaRequestSuccess(rotaReportType == ROTA_HIGH_EXPLORE_REPORT);
        }
    }

    // 检查请求API广告平台
    private void checkRequestApiAdsPlat() {
        // API ad platforms are requested here only when a pacing parameter is set: a positive
        // api_show_delay for video, or a positive api_show_interval or api_show_multiple for any
        // type.
        boolean needRequest = false;
        // api_show_delay is in seconds and is converted to milliseconds, e.g. "0.5" gives 500; a
        // missing value falls back to a negative number and fails the check.
        if (config.adzType == AdapterRegistry.VIDEO && NumberUtils.parseLong(NumberUtils.parseDouble(config.customParams.get("api_show_delay"), -1.0)*1000.0, -1L) > 0L) {
            needRequest = true;
        }
        if (!needRequest) {
            int interval = NumberUtils.parseInt(config.customParams.get("api_show_interval"), -1);
            double multiple = NumberUtils.parseDouble(config.customParams.get("api_show_multiple"), -1.0);
            if (interval > 0 || multiple > 0) {
                needRequest = true;
            }
        }
        if (!needRequest) {
            return;
        }
        for(Map.Entry<Integer, AdAdapter> entry: outPlatAdapters.entrySet()){
            AdAdapter adapter = entry.getValue();
            log(" checkRequestApiAdsPlat getStateRequest "+adapter.getStateRequest()+" adapter.getStateSuccess() "+adapter.getStateSuccess()+" !adapter.reloading "+!adapter.reloading+" adapter != mShowAdapter "+(adapter != mShowAdapter) +" canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig()) "+canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig(), adapter) + " platId "+adapter.getAdPlatId());
            // Only idle API-ads platforms are started: not requesting, not loaded, not reloading,
            // not on screen, and allowed by canRequestApiAds.
            if(AdPlatManager.getInstance().isApiAdsPlat(adapter.getAdPlatId())
                    && !adapter.getStateRequest() && !adapter.getStateSuccess() && adapter != mShowAdapter && !adapter.reloading && canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig(), adapter)){
                adapter.handle(0);
            }
        }
    }

    // 保守请求
    private long conservativeRequest(GroupLoadRunnable group, double price) {
        // Steps one rung down from the given price, e.g. ladder 1.0, 2.0, 5.0 and price 5.0
        // requests 2.0 at once and makes 2.0 the next starting point.
        Double nextPrice = pricedAdapters.lowerKey(price);
        if (nextPrice != null) {
            mConservativePrice = nextPrice;
            addAdapterRequest(group, nextPrice, false, false);
            return 0;
        }else{
            // At the bottom rung, relaunch mode requests the external and offline platforms
            // instead; otherwise the lowest rung is retried, and the 30000 ms returned becomes the
            // group's start delay.
            if(mRelaunchReq){
                requestAdaptersOutPlat();
                requestOfflineAdaptersOutPlat();
            }else {
                addAdapterRequest(group,pricedAdapters.firstKey(),false,false);
                return 30000L;
            }
        }
        return 0;
    }

    // 检查是否包含外部平台
    private boolean containsOutPlat(AdAdapter adapter) {
        // Both external maps are keyed by platform id, so this matches by id rather than by
        // adapter identity.
        return outPlatAdapters.containsKey(adapter.getAdPlatId()) || offlineOutPlatAdapters.containsKey(adapter.getAdPlatId());
    }

    // 统计缓存数量
    private void countCache(AdAdapter adapter, boolean isAdd) {
        // Only non-bidding, non-guaranteed adapters count toward the cache cap, and each add must
        // be paired with one remove for the count to stay equal to what the cache holds.
        if (isExplorePlat(adapter)) {
            if (isAdd) {
                mExploreCacheCount++;
            } else {
                mExploreCacheCount--;
            }
        }
    }

    // 创建广告平台配置
    private List<PlatConfig> createAdmobKVExploreWfConfigs(PlatConfig platConfig) {
        // Returning null tells prepareAdmobKVExploreWfConfigs to keep the original single config.
        List<AdmobKVExploreConfig> biddingTiers = TierParser.parse(platConfig.customParams);
        if (biddingTiers == null) {
            return null;
        }
        List<PlatConfig> adPlatConfigList = new ArrayList<>();
        for (AdmobKVExploreConfig biddingTier : biddingTiers) {
            String tier = biddingTier.getTier();
            int requestKey = allocateAdmobKVRequestKey(platConfig.platId, tier);
            // A zero key for any tier abandons the whole expansion, so a platform is either fully
            // split into tiers or left as one config.
            if (requestKey == 0) {
                return null;
            }
            // Each tier config carries its tier, with the request key set on it, and the tier's
            // own price, so the ladder places the tiers at their own prices.
            PlatConfig tierPlatConfig = platConfig.deepClone();
            biddingTier.setRequestKey(requestKey);
            tierPlatConfig.admobKVExploreConfig = biddingTier;
            tierPlatConfig.price = biddingTier.getPrice();
            adPlatConfigList.add(tierPlatConfig);
        }
        return adPlatConfigList;
    }

    private ShowSelectionResult createSelectionResult(AdAdapter adapter, int adzPlat, double selectedRealEcpm,
                                                  double weightedEcpm, double weightPercent) {
        ShowSelectionResult result = new ShowSelectionResult();
        result.adapter = adapter;
        result.selectedRealEcpm = selectedRealEcpm;
        result.weightedEcpm = weightedEcpm;
        result.weightPercent = weightPercent;
        // This context object stays with the result: selectBetterResult later updates its highest
        // fields and its showWeight in place.
        result.reportContext = new com.jh.adquality.AdQualityReportContext(
                adzPlat,
                adapter.getAdzCode(),
                selectedRealEcpm,
                weightPercent,
                weightPercent);
        return result;
    }

    // 检查是否超过最大缓存
    private boolean exceedMaxCache() {
        // Reached when the count of exploration adapters in the cache hits cache_number (999 when
        // unset or not positive); requestAdaptersByPrice then starts no round.
        return mExploreCacheCount >= maxCacheCount;
    }

    // 探索性请求
    private void exploratoryRequest(GroupLoadRunnable group, double price) {
        // Starts at the rung at or below the saved price, e.g. ladder 1.0, 2.0, 5.0 with a saved
        // 3.0 starts at 2.0; a saved price below 1.0 finds no rung and requests nothing.
        Double adPrice = pricedAdapters.floorKey(price);
        if (adPrice != null) {
            mConservativePrice = adPrice;
            // 单次探索或跳过请求时，未到最高价则继续向上探索
            boolean needKeep =
                    (mSingleExplore || mSkipReq) && adPrice < pricedAdapters.lastKey();
            // This rung may retry on failure; needKeep makes its success climb further, e.g. in
            // single mode on a ladder topping at 5.0, a start at 2.0 keeps climbing while a start
            // at 5.0 stops.
            addAdapterRequest(group, adPrice, true, needKeep);
            if (!mSingleExplore) { // 多次探索
                extraExplore(group,adPrice);
            }
        }
    }

    // 额外探索
    private void extraExplore(GroupLoadRunnable group, double adPrice) {
        // Below the top, the next higher rung joins the same group as an exploring rung; at the
        // top, the next lower rung is added as a fallback and becomes the conservative starting
        // point.
        if (adPrice < pricedAdapters.lastKey()) {
            Double higherKey = pricedAdapters.higherKey(adPrice);
            if (higherKey != null) {
                addAdapterRequest(group,higherKey,true,true);
            }
        }else {
            Double lowerKey = pricedAdapters.lowerKey(adPrice);
            if (lowerKey != null) {
                mConservativePrice = lowerKey;
                addAdapterRequest(group, lowerKey, true, false);
            }
        }
    }

    // 获取广告质量类型
    private int getAdQualityAdzType() {
        // A missing config maps to type 0 for the weight lookup.
        return config != null ? config.adzType : 0;
    }

    /**
     * The keys of cacheAdapters and requestingAdapters come from this, so each put, remove and
     * lookup for one adapter must go through it.
     */
    private int getAdapterExecutionKey(AdAdapter adapter) {
        return AdPlatManager.getAdmobKVExecutionKey(adapter);
    }

    /**
     * Memoizes weights per platform and type for one selection pass, so each pair is read from
     * AdQualityWeights once however many adapters share it.
     */
    private double getCachedWeightPercent(Map<Long, Double> weightCache, int adzPlat, int adzType) {
        Long cacheKey = buildWeightCacheKey(adzPlat, adzType);
        Double cachedWeight = weightCache.get(cacheKey);
        if (cachedWeight == null) {
            cachedWeight = com.jh.adquality.AdQualityWeights.getWeightPercent(adzPlat, adzType);
            weightCache.put(cacheKey, cachedWeight);
        }
        return cachedWeight.doubleValue();
    }

    /**
     * The keys of waterfallAdapters come from this, both when adding and when stopOldPlatAdapter
     * matches new configs against existing entries.
     */
    private int getConfigExecutionKey(PlatConfig config) {
        return AdPlatManager.getAdmobKVExecutionKey(config);
    }

    /**
     * Prefers a pending new config when the adapter has one, so the ladder is priced by the config
     * about to take effect.
     */
    private double getConfigPrice(AdAdapter adapter) {
        PlatConfig newAdPlatConfig = adapter.getNewAdPlatConfig();
        PlatConfig config = newAdPlatConfig != null ? newAdPlatConfig : adapter.getAdPlatConfig();
        return config.price;
    }

    // 获取自定义参数
    private void getCustomParam() {
        // Runs on each load() after the adapters are rebuilt; reSetConfig does not call it, so
        // these flags keep their last loaded values until the next load().
        if (config != null) {
            maxCacheCount = NumberUtils.parseInt(config.customParams.get("cache_number"), 999);
            // A missing, zero or negative cache_number means 999.
            maxCacheCount = maxCacheCount > 0 ? maxCacheCount : 999;
            mSingleExplore = "1".equals(config.customParams.get("load_group_num"));
            // Relaunch mode needs a saved exploratory price; with none it stays off even when
            // RelaunchReq is "1".
            mRelaunchReq = "1".equals(config.customParams.get("RelaunchReq")) && mExploratoryPrice > 0;
            // Inverted flag: retries after failure are on unless ReqAfterFail is "1".
            mReqAfterFail = !"1".equals(config.customParams.get("ReqAfterFail"));
            mSkipReq = "1".equals(config.customParams.get("SkipReq"));
        }
    }

    // 初始化广告
    private void initAd(Context context) {
        // skipOutTime is in seconds, e.g. 20 gives 20000 ms, which is under the 30000 floor and
        // becomes 60000, while 45 stays 45000.
        reqOutTime = new Double(config.skipOutTime * 1000.0).intValue();
        if (reqOutTime < 30 * 1000) {
            reqOutTime = 1000 * 60;
        }
        // Group loads and the default explore are posted on this main-thread handler; while it is
        // null requestAdaptersByPrice posts nothing.
        mHandler = new Handler(Looper.getMainLooper());
        // The saved price is kept per ad type; a missing value gives 0.0, which keeps relaunch
        // mode off and makes onAdCloseRequest return early.
        mExploratoryPrice = NumberUtils.parseDouble(SharedPreferencesUtil.getInstance().getString(AdType + EXPLORATORY_PRICE_NAME,"0"), 0.0);
    }

    private boolean isAdmobWaterfallPlatId(int platId) {
        // Matches 108 itself and ids 10800 to 10899, e.g. 10805 / 100 is 108 by integer division.
        return platId == ADMOB_WATERFALL_PLAT_ID
                || (platId >= 10000 && platId / 100 == ADMOB_WATERFALL_PLAT_ID);
    }

    // 是否为探索平台
    private boolean isExplorePlat(AdAdapter adapter) {
        // Used by countCache, so bidding and guaranteed adapters never count toward the cache cap.
        return !adapter.isBidding() && !(adapter.getAdPlatConfig().ensure == 1); // 过滤保量平台
    }

    // 检查离线控制
    private boolean isOfflineControl() {
        // Only interstitial and video have a control key; any other type, or a value other than
        // "1", means no offline control.
        String offlineControl = "";
        int adzType = config.adzType;
        if (adzType == AdapterRegistry.INTERSTITIAL) {
            offlineControl = "int_api_offline_control";
        } else if (adzType == AdapterRegistry.VIDEO) {
            offlineControl = "rv_api_offline_control";
        }
        if (TextUtils.isEmpty(offlineControl)) {
            return false;
        }
        String control = config.customParams.get(offlineControl);
        if (TextUtils.isEmpty(control)) {
            return false;
        }
        if (control.equals("1")) {
            return true;
        }
        return false;
    }

    // 检查请求是否完成
    private void isRequestComplete() {
        if(requestingAdapters != null && requestingAdapters.isEmpty()){
            return ;
        }
        // One failed rung that is not on screen is enough to start a conservative round one step
        // down; the break keeps it to one new round per check.
        for (Map.Entry<Integer, AdAdapter> entry : requestingAdapters.entrySet()) {
            int key = entry.getKey();
            AdAdapter value = entry.getValue();
            if (value.getStateFail() && value != mShowAdapter) {
                requestAdaptersByPrice(false);
                break;
            }
        }
    }

    // 保持探索
    private void keepExplore(double price){
        // The single-argument form always climbs to the next rung strictly above the price.
        keepExplore(price,true);
    }

    // 检查加载平台是否成功
    private boolean loadPlatSuccess(List<Integer> platIds) {
        // True as soon as any cached adapter has one of the ids; an empty id list or an empty
        // cache gives false.
        if (!cacheAdapters.isEmpty()) {
            for (Integer id : platIds) {
                for (AdAdapter adapter : cacheAdapters.values()) {
                    if(adapter != null){
                        if(adapter.getAdPlatId() == id){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    // 记录日志
    private void log(String msg) {
    }

    // 是否需要报告旋转成功
    private boolean needReportRotaSuccess(boolean highExplore) {
        // A start-type cycle accepts either kind of success; the other types accept only their own
        // kind.
        if (highExplore) {
            return rotaReportType == ROTA_HIGH_EXPLORE_REPORT || rotaReportType == ROTA_START_REPORT;
        }
        return rotaReportType == ROTA_LOW_EXPLORE_REPORT || rotaReportType == ROTA_START_REPORT;
    }

    // 打印价格列表
    private void printPriceList() {
        // Debug-only listing of cached prices; a Max adapter with a success list gets its entries
        // on a separate line.
        if (!DevLog.debugEnabled) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (AdAdapter adapter : cacheAdapters.values()) {
            if(adapter == null){
                continue;
            }
            if (adapter.isMaxPlat()) {
                List<HashMap<String, Object>> priceList = adapter.getMaxPriceSuccessPlat();
                if (priceList == null) {
                    sb.append(adapter.getAdPlatId());
                    sb.append("=");
                    sb.append(adapter.getAdPrice());
                    sb.append(" ");
                    continue;
                }

                StringBuilder sbd = new StringBuilder();
                for (HashMap<String, Object> priceLi : priceList) {
                    if (priceLi != null) {
                        sbd.append(priceLi);
                        sbd.append(" ");
                    }
                }
                sb.append("\n");
                sb.append(adapter.getAdPlatId());
                sb.append("==");
                sb.append(sbd);
                sb.append("\n");
                continue;
            }
            sb.append(adapter.getAdPlatId());
            sb.append("=");
            sb.append(adapter.getAdPrice());
            sb.append(" ");
        }
        log(" price " + sb);
    }

    private void printWfExploreGroups() {
        if (!DevLog.debugEnabled || pricedAdapters.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Double, AdAdapter> entry : pricedAdapters.entrySet()) {
            AdAdapter adapter = entry.getValue();
            if (adapter == null || adapter.getAdPlatConfig() == null) {
                continue;
            }
            PlatConfig config = adapter.getAdPlatConfig();
            AdmobKVExploreConfig biddingTier = config.admobKVExploreConfig;
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append("{price=").append(entry.getKey())
                    .append(", platId=").append(config.platId)
                    .append(", tier=").append(biddingTier == null ? "-" : biddingTier.getTier())
                    .append(", requestKey=").append(getAdapterExecutionKey(adapter))
                    .append('}');
        }
        log("-WF explore groups [" + sb + "]");
    }

    private void putOutPlat(PlatConfig newPlatConfig, AdAdapter adapter) {
        // floorBidPlatIds is cleared at the start of addOutPlatAdapter, so it holds only the
        // floor-bid platforms of the latest config.
        if (newPlatConfig.floorBidGroup == 1) {
            floorBidPlatIds.add(newPlatConfig.platId);
        }
        outPlatAdapters.put(newPlatConfig.platId, adapter);
    }

    // 请求适配器
    private void requestAdaptersByPrice(boolean explore) {
        // Without a ladder no round can start.
        if (pricedAdapters == null || pricedAdapters.isEmpty()) {
            return;
        }
        // An unstarted group is cancelled before the new one replaces it; a group that has already
        // started is not removed and keeps posting its remaining adapters.
        if (mGroupLoadRunable != null && !mGroupLoadRunable.start) {
            mHandler.removeCallbacks(mGroupLoadRunable);
        }
        // The new round starts empty, so results from earlier rounds no longer count in
        // isRequestComplete.
        requestingAdapters.clear();
        // At the cache cap the round stays empty and no group is posted.
        if (exceedMaxCache()) {
            return;
        }
        // The group is stored before the request helpers fill it, so the next call can find and
        // cancel it.
        GroupLoadRunnable group = mGroupLoadRunable = new GroupLoadRunnable();
        long loadTime;
        // Exploratory rounds start at once; conservative rounds use the delay returned by
        // conservativeRequest, 30000 ms when the lowest rung is retried.
        if (explore) {
            exploratoryRequest(group,mExploratoryPrice);
            loadTime = 0;
        }else {
            loadTime = conservativeRequest(group,mConservativePrice);
        }
        // Checked right after the rungs are picked, so a cycle whose target platform is already
        // cached reports success at once.
        checkPlatSuccess();
        // Posting needs a handler and at least one idle adapter in the group; a round whose rungs
        // are all busy or loaded posts nothing.
        if (mHandler != null && !requestingAdapters.isEmpty() && !mGroupLoadRunable.adapters.isEmpty()) {
            mHandler.postDelayed(mGroupLoadRunable, loadTime);
        }
    }

    // 请求外部平台适配器
    private void requestAdaptersOutPlat() {
        // Each idle online external adapter is started directly with handle(0), outside the ladder
        // and the cache cap.
        if (outPlatAdapters.isEmpty()) {
            return;
        }
        for(Map.Entry<Integer, AdAdapter> entry: outPlatAdapters.entrySet()){
            AdAdapter adapter = entry.getValue();
            log(" requestAdaptersOutPlat getStateRequest "+adapter.getStateRequest()+" adapter.getStateSuccess() "+adapter.getStateSuccess()+" !adapter.reloading "+!adapter.reloading+" adapter != mShowAdapter "+(adapter != mShowAdapter) +" canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig()) "+canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig(), adapter));
            if(   !adapter.getStateRequest() && !adapter.getStateSuccess() && adapter != mShowAdapter && !adapter.reloading && canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig(), adapter)){
                adapter.handle(0);
            }
        }
    }

    // 请求离线外部平台适配器
    private void requestOfflineAdaptersOutPlat() {
        // Offline adapters skip the canRequestApiAds check that online external adapters go
        // through.
        if (offlineOutPlatAdapters.isEmpty()) {
            return;
        }
        for(Map.Entry<Integer, AdAdapter> entry: offlineOutPlatAdapters.entrySet()){
            AdAdapter adapter = entry.getValue();
            if(  !adapter.getStateRequest() && !adapter.getStateSuccess() && adapter != mShowAdapter && !adapter.reloading ){
                adapter.handle(0);
            }
        }
    }

    // 旋转请求
    private void rotaRequest(boolean overTime) {
        // An unfinished previous cycle is reported as failed before the new one begins.
        rotaRequestFall();
        rotaReporting = true;
        rotaReportPlatIds.clear();
        reportRotaRequestAd();
        // A timer start uses the start type; otherwise the type depends on the saved price against
        // the lowest rung, e.g. saved 0.5 with lowest rung 1.0 gives the low type; with no ladder
        // the type stays as it was.
        if(!overTime){
            if(pricedAdapters == null || pricedAdapters.isEmpty()){
                return ;
            }
            setRotaReportType(mExploratoryPrice < pricedAdapters.firstKey() ? ROTA_LOW_EXPLORE_REPORT : ROTA_HIGH_EXPLORE_REPORT);
        }else {
            setRotaReportType(ROTA_START_REPORT);
        }
    }

    // 旋转请求失败
    private void rotaRequestFall() {
        if(rotaReporting){
            reportRotaRequestAdFail(startRotaTime);
        }
    }

    // 旋转请求成功
    private void rotaRequestSuccess(boolean highExplore) {
        // Clearing rotaReporting ends the cycle, so later successes and rotaRequestFall report
        // nothing until rotaRequest starts another.
        if(rotaReporting && needReportRotaSuccess(highExplore)){
            rotaReporting = false;
            reportRotaRequestAdSuccess();
            rotaReportPlatIds.clear();
        }
    }

    /**
     * The running best is updated in place, and the highest real eCPM seen is tracked separately
     * from the winner.
     */
    private com.jh.adquality.ShowSelectionResult selectBetterResult(com.jh.adquality.ShowSelectionResult currentBest, AdAdapter adapter, int adzPlat,
                                                                double realEcpm, double weightedEcpm, double weightPercent) {
        if (currentBest == null) {
            return createSelectionResult(adapter, adzPlat, realEcpm, weightedEcpm, weightPercent);
        }
        updateHighestRealEcpmContext(currentBest, adapter, adzPlat, realEcpm, weightPercent);
        if (shouldUseCandidate(adapter, realEcpm, weightedEcpm, currentBest)) {
            currentBest.adapter = adapter;
            currentBest.selectedRealEcpm = realEcpm;
            currentBest.weightedEcpm = weightedEcpm;
            currentBest.weightPercent = weightPercent;
            currentBest.reportContext.showWeight = weightPercent;
        }
        return currentBest;
    }

    /**
     * A new weight cache per call means weights are read again on each selection; the result is
     * null when no cached adapter may join.
     */
    private ShowSelectionResult selectShowAdapterResult() {
        Map<Long, Double> weightCache = new HashMap<>();
        int adzType = getAdQualityAdzType();
        ShowSelectionResult result = null;
        for (AdAdapter adapter : cacheAdapters.values()) {
            if (!canJoinShowSelection(adapter)) {
                continue;
            }
            double realEcpm = adapter.getAdPrice();
            int adzPlat = adapter.getAdQualityAdzPlat();
            double weightPercent = getCachedWeightPercent(weightCache, adzPlat, adzType);
            double weightedEcpm = calculateWeightedEcpm(realEcpm, weightPercent);
            result = selectBetterResult(result, adapter, adzPlat, realEcpm, weightedEcpm, weightPercent);
        }
        return result;
    }

    // 设置适配器请求类型
    private void setAdapterReqType(AdAdapter adapter, boolean reload, boolean explore) {
        adapter.setCanReload(reload);
        adapter.setCanExplore(explore);
    }

    // 设置请求广告适配器
    private void setRequestAdAdapter() {
        // The config lists are copied first, so rebuilding the adapter maps iterates these copies
        // rather than the config's own lists.
        List<PlatConfig> adPlatDistribConfigs = new ArrayList();
        List<PlatConfig> outAdPlatDistribConfigs =new ArrayList();
        if(config != null) {
            adPlatDistribConfigs = Collections.synchronizedList(new ArrayList(config.adPlatDistribConfigs));
            outAdPlatDistribConfigs = Collections.synchronizedList(new ArrayList(config.outAdPlatDistribConfigs));
        }
        // Waterfall configs may be expanded into tier configs before the ladder is built; external
        // configs are used as given.
        List<PlatConfig> wfAdPlatDistribConfigs = prepareAdmobKVExploreWfConfigs(adPlatDistribConfigs);
        log("AdmobKVExplore " + isAdmobKVExploreEnabled());
        // Adapters whose keys left the config are stopped and removed before new ones are added,
        // so the rebuilt ladder holds only current adapters.
        stopOldPlatAdapter(wfAdPlatDistribConfigs);
        addNewPlatAdapter(wfAdPlatDistribConfigs);
        stopOldOutPlatAdapter(outAdPlatDistribConfigs);
        stopOldOfflineOutPlatAdapter(outAdPlatDistribConfigs);
        addOutPlatAdapter(outAdPlatDistribConfigs);
        addOfflineOutPlatAdapter(outAdPlatDistribConfigs);
        // Bid settings are applied last, after all adapter maps reflect the new config.
        setBidConfig();
    }

    // 设置旋转上报类型
    private void setRotaReportType(int type) {
        rotaReportType = type;
    }

    // 设置显示适配器的第二价格
    private void setShowAdapterSecondPrice(AdAdapter showAdapter) {
        // Reporting is on by default, since a missing maxbid_report means 1; any other value
        // zeroes both second prices.
        if (showAdapter == null) {
            return;
        }
        if(NumberUtils.parseLong(config.customParams.get("maxbid_report"),1L) != 1L){
            showAdapter.setMaxSecondPrice(0.0);
            showAdapter.setMaxSecondPriceBackUp(0.0);
            return ;
        }
        int showAdapterPlatId = showAdapter.getAdPlatId();
        int showAdapterAdzPlat = showAdapter.getPriceAdzPlat();
        double secondMaxBidPrice = 0;
        double secondMaxBidPriceBackUp = 0;
        // A Max adapter starts from its own recorded second prices; other adapters start from 0.
        if (AdPlatManager.getInstance().isMaxId(showAdapterPlatId)) {
            secondMaxBidPrice = showAdapter.second_max_bid_price;
            secondMaxBidPriceBackUp = showAdapter.second_max_bid_price_backup;
        }
        double maxPrice = 0;
        double maxPriceBackUp = 0;

        // maxPrice is the highest price among the other cached adapters; the backup takes prices
        // of adapters on a different price platform, while same-platform Max adapters add only
        // their backup second price. E.g. others at 3.0 on another platform and 4.0 on the same
        // platform (not Max) give 4.0 and 3.0.
        for (AdAdapter adapter : cacheAdapters.values()) {
            if (adapter == null || showAdapter == adapter) {
                continue;
            }
            double price = adapter.getAdPrice();
            maxPrice = Math.max(maxPrice, price);
            int adapterAdzPlat = adapter.getPriceAdzPlat();
            if (adapterAdzPlat != showAdapterAdzPlat) {
                maxPriceBackUp = Math.max(maxPriceBackUp, price);
            } else {
                if (adapter.isMaxPlat()) {
                    maxPriceBackUp = Math.max(maxPriceBackUp, adapter.second_max_bid_price_backup);
                }
            }
        }
        // Prices from other placements in the shared interstitial and video pool are merged in,
        // skipping this placement, empty codes, and types the current scene may not switch to.
        String currentShowAdsCode = AdsShowManager.getInstance().getCurrentShowAdsCode(config.adzCode);
        HashSet<String> sceneCodeSet = AdsRequestManager.getInstance().getIntVideoSharedCachePoolCode(currentShowAdsCode);
        if (sceneCodeSet != null) {
            boolean isDisableVideo = TextUtils.equals(currentShowAdsCode, "INTERSTITAL") && !AdsRequestManager.getInstance().currentSceneCanVideoAllToIn1(0.0);
            boolean isDisableInt = TextUtils.equals(currentShowAdsCode, "VIDEO") && !AdsRequestManager.getInstance().currentSceneCanIntAllToVideo1();
            log(" setShowAdapterSecondPrice isDisableVideo "+isDisableVideo+" isDisableInt "+isDisableInt);
            for (String sceneCode : sceneCodeSet) {
                if (TextUtils.equals(sceneCode, config.adzCode) || TextUtils.isEmpty(sceneCode) || (isDisableInt && sceneCode.contains("INTERSTITAL")) || (isDisableVideo && sceneCode.contains("VIDEO"))) {
                    continue;
                }
                HashMap<String, Double> priceMap = AdsRequestManager.getInstance().getIntVideoSecondPrice(showAdapter, sceneCode);
                if (priceMap == null || priceMap.isEmpty()) {
                    continue;
                }
                maxPrice =  Math.max(NumberUtils.parseDouble(priceMap.get("second_price_max"),0.0), maxPrice);
                maxPriceBackUp =  Math.max(NumberUtils.parseDouble(priceMap.get("second_price_backup"),0.0), maxPriceBackUp);
            }
        }
        // Each second price is the larger of the merged value and the adapter's own Max value.
        showAdapter.setMaxSecondPrice(Math.max(maxPrice,secondMaxBidPrice));
        showAdapter.setMaxSecondPriceBackUp(Math.max(maxPriceBackUp, secondMaxBidPriceBackUp));
        log("setShowAdapterSecondPrice maxSecondPrice "+Math.max(maxPrice,secondMaxBidPrice)+" maxSecondPriceBackUp "+Math.max(maxPriceBackUp, secondMaxBidPriceBackUp));
    }

    private boolean shouldUseCandidate(AdAdapter adapter, double realEcpm, double weightedEcpm, com.jh.adquality.ShowSelectionResult currentBest) {
        // Candidates are ranked step by step: higher weighted eCPM, then higher real eCPM, then
        // lower priority value, then, when neither is bidding and priorities match, lower show
        // percentage.
        if (weightedEcpm > currentBest.weightedEcpm) {
            return true;
        }
        if (weightedEcpm < currentBest.weightedEcpm) {
            return false;
        }
        if (realEcpm > currentBest.selectedRealEcpm) {
            return true;
        }
        if (realEcpm < currentBest.selectedRealEcpm) {
            return false;
        }

        AdAdapter bestAdapter = currentBest.adapter;
        if (bestAdapter == null || adapter.getAdPriority() < bestAdapter.getAdPriority()) {
            return true;
        }
        // Once priority does not favour the candidate, a bidding adapter on either side keeps the
        // current best.
        if (adapter.isBidding() || bestAdapter.isBidding()) {
            return false;
        }
        if (adapter.getAdPriority() != bestAdapter.getAdPriority()) {
            return false;
        }
        return adapter.getShowNumPercent() < bestAdapter.getShowNumPercent();
    }

    // 显示下一个适配器
    private void showNext(AdAdapter adapter, ShowCallback callback) {
        // The unusable adapter is dropped and show() runs again, repeating until an ad shows or
        // the cache is empty.
        cacheAdapters.remove(getAdapterExecutionKey(adapter));
        countCache(adapter, false);
        if (cacheAdapters.isEmpty()) {
            callback.onAdFailedToShow("视频全部播放完");
        } else {
            show(callback);
        }
    }

    // 按价格排序适配器
    private void sortAdaptersByPrice(HashMap<Integer, AdAdapter> adapters) {
        // Keys are configured prices, not loaded prices, so the ladder order stays fixed until the
        // next rebuild.
        pricedAdapters.clear();
        for (AdAdapter adapter : adapters.values()) {
            double adapterPrice = getConfigPrice(adapter);
            pricedAdapters.put(adapterPrice,adapter);
        }
    }

    // 启动适配器请求
    private void startAdapterReq(AdAdapter adapter, boolean reload, boolean explore) {
        // Both flags are set before handle(0), so the load callbacks read this request's reload
        // and explore settings.
        if(!exceedMaxCache() || adapter.getAdPlatConfig().ensure == 1){ //超出缓存数量保量也加载
            setAdapterReqType(adapter, reload, explore);
            adapter.handle(0);
        }
    }

    // 启动默认探索
    private void startDefaultExplore() {
        // Needs no exploration started yet, a handler and a positive default price; after 7000 ms,
        // if nothing else has started exploring, a higher default price replaces the saved one and
        // the first round starts.
        if (!isCacheExploratoryPrice && mHandler != null && mDefaultPrice>0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isCacheExploratoryPrice) {
                        isCacheExploratoryPrice = true;
                        // 默认价格大于当前缓存价格
                        if (mDefaultPrice > mExploratoryPrice) {
                            saveExploratoryPrice(mDefaultPrice);
                        }
                        startFirstRequest();
                    }
                }
            }, 7000);
        }
    }

    // 启动第一次请求
    private void startFirstRequest() {
        // Starts an exploratory round and then the bidding exploration.
        requestAdaptersByPrice(true);
        startBidExplore();
    }

    // 启动展示
    private void startShow(com.jh.adquality.ShowSelectionResult weightedResult, ShowCallback showCallback) {
        AdAdapter showAdapter = weightedResult.adapter;
        // On success the callback runs before the ad is shown; the adapter then leaves the cache,
        // and when that empties it for video or interstitial the video state hook is called.
        if (showAdapter.isLoaded()) {
            mShowAdapter = showAdapter;
            showCallback.onAdSuccessShow(showAdapter.getAdPrice());
            showAdapter.addFullScreenView();
            setShowAdapterSecondPrice(showAdapter);
            checkApiParameter(showAdapter);
            showAdapter.setAdQualityReportContext(weightedResult.reportContext);
            showAdapter.startShowAd();
            cacheAdapters.remove(getAdapterExecutionKey(showAdapter));
            countCache(showAdapter, false);
            if (cacheAdapters.isEmpty() && config.adzType != AdapterRegistry.NATIVE) {
                if(config.adzType == AdapterRegistry.VIDEO || config.adzType == AdapterRegistry.INTERSTITIAL)
                    setVideoStateCallBack();
            }
        } else { // 缓存不可用
            // An adapter found not loaded is re-requested when it is a waterfall adapter, then the
            // next best is tried.
            if (showAdapter.getBiddingType() == AdsBidType.WTF) {
                startAdapterReq(showAdapter, false, false);
            }
            showNext(showAdapter, showCallback);
        }
    }

    // 停止旧的平台适配器
    private void stopOldPlatAdapter(List<PlatConfig> adPlatDistribConfigs) {
        // Waterfall adapters whose execution key is absent from the new configs are stopped and
        // removed through the iterator, which keeps removal during iteration valid.
        Iterator<Map.Entry<Integer, AdAdapter>> iterator = waterfallAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AdAdapter> entry = iterator.next();
            int key = entry.getKey();
            boolean isContains = false;
            for (int i = 0; i < adPlatDistribConfigs.size(); i++) {
                PlatConfig platConfig = adPlatDistribConfigs.get(i);
                int requestKey = getConfigExecutionKey(platConfig);
                if (key == requestKey) {
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                AdAdapter adapter = entry.getValue();
                adapter.stopLoad();
                iterator.remove();
            }
        }
    }

    // 停止旧的离线外部平台适配器
    private void stopOldOfflineOutPlatAdapter(List<PlatConfig> outAdPlatDistribConfigs) {
        // Same removal as for online external adapters, matched by platform id.
        Iterator<Map.Entry<Integer, AdAdapter>> iterator = offlineOutPlatAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AdAdapter> entry = iterator.next();
            int key = entry.getKey();
            boolean isContains = false;
            for (int i = 0; i < outAdPlatDistribConfigs.size(); i++) {
                PlatConfig platConfig = outAdPlatDistribConfigs.get(i);
                int requestKey = platConfig.platId;
                if (key == requestKey) {
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                AdAdapter adapter = entry.getValue();
                adapter.stopLoad();
                iterator.remove();
            }
        }
    }

    // 停止旧的外部平台适配器
    private void stopOldOutPlatAdapter(List<PlatConfig> outAdPlatDistribConfigs) {
        // An external adapter stays while any new config has its platform id, even if that config
        // is now offline; addOutPlatAdapter then skips that config.
        Iterator<Map.Entry<Integer, AdAdapter>> iterator = outPlatAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AdAdapter> entry = iterator.next();
            int key = entry.getKey();
            boolean isContains = false;
            for (int i = 0; i < outAdPlatDistribConfigs.size(); i++) {
                PlatConfig platConfig = outAdPlatDistribConfigs.get(i);
                int requestKey = platConfig.platId;
                if (key == requestKey) {
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                AdAdapter adapter = entry.getValue();
                adapter.stopLoad();
                iterator.remove();
            }
        }
    }

    private void updateHighestRealEcpmContext(com.jh.adquality.ShowSelectionResult currentBest, AdAdapter adapter, int adzPlat,
                                              double realEcpm, double weightPercent) {
        com.jh.adquality.AdQualityReportContext context = currentBest.reportContext;
        // Only a strictly higher real eCPM replaces the highest entry, so on a tie the earlier
        // candidate keeps it.
        if (realEcpm > context.highestValue) {
            context.highestPlatform = adzPlat;
            context.highestAdzCode = adapter.getAdzCode();
            context.highestValue = realEcpm;
            context.highestWeight = weightPercent;
        }
    }

    public void checkRequestComplete() {
        isRequestComplete();
    }

    // 获取最佳缓存价格
    public Double getBestCachePrice() {
        printPriceList();
        ShowSelectionResult result = selectShowAdapterResult();
        AdAdapter showAdapter = result == null ? null : result.adapter;
        if (showAdapter == null) {
            return 0d;
        }
        // An unloaded winner is removed and selection runs again, so each call prunes stale
        // entries until a loaded ad wins or the cache is empty, which returns 0.
        if (!showAdapter.isLoaded()) {
            cacheAdapters.remove(getAdapterExecutionKey(showAdapter));
            countCache(showAdapter, false);
            if (cacheAdapters.isEmpty()) {
                setVideoStateCallBack();
            }
            if (showAdapter.getBiddingType() == AdsBidType.WTF) {
                startAdapterReq(showAdapter, false, false);
            }
            return getBestCachePrice();
        }
        // Returns the weighted eCPM, not the real price; getBestCacheRealPrice gives the real one
        // without pruning.
        return result.weightedEcpm;
    }

    public Double getBestCacheRealPrice() {
        ShowSelectionResult result = selectShowAdapterResult();
        return result == null ? 0d : result.selectedRealEcpm;
    }

    // 获取视频第二价格
    @Override
    public HashMap<String, Double> getIntVideoSecondPrice(AdAdapter showAdapter) {
        // Returns null when reporting is off or when the adapter has this placement's own code.
        if(showAdapter == null || NumberUtils.parseLong(config.customParams.get("maxbid_report"),1L) != 1L){
            return null;
        }
        if (TextUtils.equals(showAdapter.getAdzCode(), config.adzCode)) {
            return null;
        }
        int showAdapterAdzPlat = showAdapter.getPriceAdzPlat();
        double maxPrice = 0;
        double maxPriceBackUp = 0;
        // Unlike setShowAdapterSecondPrice, no cached adapter is skipped here, as the asking
        // adapter has a different placement code.
        for (AdAdapter adapter : cacheAdapters.values()) {
            if (adapter == null) {
                continue;
            }
            double price = adapter.getAdPrice();
            maxPrice = Math.max(maxPrice, price);
            int adapterAdzPlat = adapter.getPriceAdzPlat();
            if (adapterAdzPlat != showAdapterAdzPlat) {
                maxPriceBackUp = Math.max(maxPriceBackUp, price);
            } else {
                if (adapter.isMaxPlat()) {
                    maxPriceBackUp = Math.max(maxPriceBackUp, adapter.second_max_bid_price_backup);
                }
            }
        }
        HashMap<String, Double> priceMap = new HashMap<>();
        priceMap.put("second_price_max", maxPrice);
        priceMap.put("second_price_backup", maxPriceBackUp);
        printPriceList();
        return priceMap;
    }

    // 获取请求广告数量
    @Override
    public int getRequestAdsCount() {
        // Counts requesting adapters in the waterfall and online external maps, plus the size of
        // requestPlatIdAdapters; offline external adapters are not counted.
        List<AdAdapter> adapterList = new ArrayList<>(waterfallAdapters.values());
        int count = 0;
        for (AdAdapter adapter : adapterList) {
            if(adapter == null){
                continue;
            }
            if(adapter.getStateRequest()){
                count++;
            }
        }
        adapterList = new ArrayList<>(outPlatAdapters.values());
        for (AdAdapter adapter : adapterList) {
            if(adapter == null){
                continue;
            }
            if(adapter.getStateRequest()){
                count++;
            }
        }
        return count + requestPlatIdAdapters.size();
    }

    // 获取展示超时时间
    protected int getShowOutTime() {
        // Falls back to 4000 ms when nothing is showing.
        if (mShowAdapter != null) {
            return mShowAdapter.getShowOutTime();
        }
        return defaultShowOutTime;
    }

    @Override
    public void init(Context context) {
        // Parent setup runs first, then the timeout, handler and saved price are set.
        super.init(context);
        initAd(context);
    }

    // 是否已加载
    public boolean isLoaded() {
        return !cacheAdapters.isEmpty();
    }

    // 是否请求广告
    public boolean isRequestAds() {
        return isRequestAds;
    }

    // 加载广告
    public void load() {
        // Adapters are rebuilt, then the flags are read; requestAdapters reads the relaunch flag,
        // so getCustomParam must run before it.
        isRequestAds = true;
        setRequestAdAdapter();
        getCustomParam();
        requestAdapters();
    }

    // 广告竞价成功回调
    public void onAdBidPrice(AdAdapter adapter) {
        notifyBidSuccess(adapter);
    }

    // 广告请求关闭回调
    @Override
    public void onAdCloseRequest() {
        if(mExploratoryPrice <= 0){ //没有探索价格时不请求
            return;
        }
        // Marking the price as used stops the delayed default explore from starting another first
        // round.
        isCacheExploratoryPrice = true;
        rotaRequest(false);
        startFirstRequest();
        if(!TimeTaskManager.getInstance().isStopRequestWithNoNet()){
            setRequestBid();
        }
    }

    // 广告关闭回调
    public void onAdClosed(AdAdapter adapter) {
        // The closed ad's price can raise the saved price before the new exploratory round starts
        // from it.
        mShowAdapter = null;
        if (adapter.getAdPrice() > mExploratoryPrice) {
            saveExploratoryPrice(adapter.getAdPrice());
        }
        rotaRequest(false);
        requestAdaptersByPrice(true);
        super.closeBid(adapter);
        if (!adapter.isBidding()) {
            // Guaranteed external adapters reload at once with a fresh retry counter when API
            // requests are allowed; other non-bidding adapters are re-requested unless the new
            // round already holds them.
            if (adapter.getAdPlatConfig().ensure == 1 && containsOutPlat(adapter)) {
                adapter.reLoadTime = 0;
                if(canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig(), adapter)){
                    adapter.reLoad(0L);
                }
            }else {
                if (!requestingAdapters.containsKey(getAdapterExecutionKey(adapter))) {
                    startAdapterReq(adapter, false, false);
                }
            }
        }
        // API platforms are checked after each close.
        checkRequestApiAdsPlat();

    }

    // 广告加载失败回调
    public void onAdFailedToLoad(AdAdapter adapter) {
        // Waterfall failures may end the current round; bidding failures go to the bid flow.
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            if (requestingAdapters.containsKey(getAdapterExecutionKey(adapter))) {
                checkRequestComplete();
            }
            if(adapter.getAdPlatConfig().ensure == 1){ //保量按失败次数延迟重新请求
                // Guaranteed adapters retry on each failure with a growing delay: 30000 ms after
                // the first failure, 60000 after the second, and so on.
                adapter.reLoad((++adapter.reLoadTime)*30*1000);
            } else if (adapter.canReload() && adapter.reLoadTime < 2) {
                adapter.reLoadTime++;
                startAdapterReq(adapter, adapter.canReload(), adapter.canExplore());
            }
        } else {
            notifyBidLoadComplete(adapter,false);
        }
    }

    // 广告加载成功回调
    public void onAdLoaded(AdAdapter adapter) {
        // Every loaded result enters the cache, bidding or not.
        cacheAdapters.put(getAdapterExecutionKey(adapter), adapter);
        countCache(adapter, true);
        if (adapter.getAdPrice() > mExploratoryPrice) {
            saveExploratoryPrice(adapter.getAdPrice());
        }
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            // A load in the current round also checks for failed rungs, which can start a
            // conservative round.
            if (requestingAdapters.containsKey(getAdapterExecutionKey(adapter))) {
                checkRequestComplete();
            }
            if(rotaReportPlatIds.contains(adapter.getAdPlatId())){
                rotaRequestSuccess(true);
            }
            // A guaranteed floor-bid load starts exploration if it has not started and counts as
            // success for a low or start cycle; otherwise an exploring rung keeps climbing.
            if(adapter.getAdPlatConfig().ensure == 1 && adapter.getAdPlatConfig().floorBidGroup == 1){
                if(!isCacheExploratoryPrice){
                    isCacheExploratoryPrice = true;
                    startFirstRequest();
                }
                rotaRequestSuccess(false);
            }else if (adapter.canExplore()) {
                if(mSkipReq){
                    keepExplore(adapter.getAdPrice(),false);
                }else{
                    keepExplore(adapter.getAdPlatConfig().price);
                }
            }
        } else {
            notifyBidLoadComplete(adapter,true);
        }
    }

    // 广告开始展示回调
    public void onAdStarted(AdAdapter adapter) {
        // Each show start overwrites the saved price, even downward, as long as the price is
        // positive.
        saveExploratoryPrice(adapter.getAdPrice());
    }

    // 暂停广告
    public void pause() {
        if (mShowAdapter != null) {
            mShowAdapter.onPause();
        }
    }

    protected List<PlatConfig> prepareAdmobKVExploreWfConfigs(List<PlatConfig> adPlatDistribConfigs) {
        List<PlatConfig> configs = new ArrayList<>();
        // Null gives an empty list; with exploration off the input list is returned as is.
        if (adPlatDistribConfigs == null) {
            return configs;
        }
        if (!isAdmobKVExploreEnabled()) {
            return adPlatDistribConfigs;
        }
        for (PlatConfig platConfig : adPlatDistribConfigs) {
            if (platConfig == null) {
                continue;
            }
            // Configs not matched by isAdmobWaterfallPlatId pass through; matched ones are
            // replaced by their tier configs when the tiers parse.
            if (!isAdmobWaterfallPlatId(platConfig.platId)) {
                configs.add(platConfig);
                continue;
            }
            List<PlatConfig> expandedConfigs = createAdmobKVExploreWfConfigs(platConfig);
            if (expandedConfigs == null) {
                configs.add(platConfig);
                continue;
            }
            configs.addAll(expandedConfigs);
        }
        return configs;
    }

    // 重置配置
    @Override
    public void reSetConfig(AdzConfig config) {
        // The new config replaces the old and the adapters are rebuilt; external platforms are
        // requested again only after load() has run and outside relaunch mode, and custom flags
        // are not parsed again.
        this.config = config;
        setRequestAdAdapter();
        if(isRequestAds && !mRelaunchReq){
            requestAdaptersOutPlat();
            requestOfflineAdaptersOutPlat();
        }
    }

    public void requestAdapters() {
        // Offline external adapters start at once, before the timer, unless relaunch mode holds
        // them back for the bottom of the ladder.
        if(!mRelaunchReq){
            requestOfflineAdaptersOutPlat();
        }
        // The timer task is registered under this controller's toString(), and its callback opens
        // a start-type rotation cycle.
        TimeTaskManager.getInstance().addTimeTask(toString(), new TimeTaskManager.TimeTaskCallback() {
            @Override
            public void taskTimeDown() {
                rotaRequest(true);
                // With a saved price exploration starts now; without one, startDefaultExplore may
                // start it 7000 ms later.
                if(mExploratoryPrice>0){
                    isCacheExploratoryPrice = true;
                    startFirstRequest();
                }
                if(!mRelaunchReq){
                    requestAdaptersOutPlat();
                }
                startDefaultExplore();
                setRequestBid();
            }
        });
    }

    // 恢复广告
    public void resume() {
        if (mShowAdapter != null) {
            mShowAdapter.onResume();
        }
    }

    // 保存探索价格
    @Override
    public void saveExploratoryPrice(double price) {
        // Zero or negative prices are ignored, so once set the stored value never goes back to 0.
        if (price > 0) {
            mExploratoryPrice = price;
            SharedPreferencesUtil.getInstance().setString(AdType + EXPLORATORY_PRICE_NAME, "" + mExploratoryPrice);
        }
    }

    @Override
    public AdAdapter selectAdapter() {
        // Selects by raw price only, without the quality weights used by show(); equal prices fall
        // back to lower priority value, then lower show percentage between non-bidding adapters,
        // and an adapter priced 0 can still win when nothing is priced higher.
        double price = 0;
        AdAdapter showAdapter = null;
        Collection<AdAdapter> collection = cacheAdapters.values();
        for (AdAdapter adapter : collection) {
            if(isOfflineAdPlatDistribConfig(adapter.getAdPlatConfig()) && TimeTaskManager.getInstance().getNetStatus() && isOfflineControl()){
                continue;
            }
            double adapterPrice = adapter.getAdPrice();
            if (adapterPrice > price) {
                price = adapterPrice;
                showAdapter = adapter;
            } else if (adapterPrice == price) {
                // 同等价格比较优先级，低优先级展示
                if (showAdapter == null || adapter.getAdPriority() < showAdapter.getAdPriority()) {
                    price = adapterPrice;
                    showAdapter = adapter;
                } else if (!adapter.isBidding() && !showAdapter.isBidding()) {
                    if (adapter.getAdPriority() == showAdapter.getAdPriority()) { // 同优先级的根据展示比例
                        if (adapter.getShowNumPercent() < showAdapter.getShowNumPercent()) {
                            price = adapterPrice;
                            showAdapter = adapter;
                        }
                    }
                }
            }
        }
        return showAdapter;
    }

    /**
     * Empty hook called when the cache empties after a show or while getBestCachePrice prunes.
     */
    protected void setVideoStateCallBack() {

    }

    // 展示广告
    public void show(ShowCallback showCallback) {
        // An empty cache returns without calling the callback, unlike the no-candidate case below,
        // which reports failure.
        if(cacheAdapters.isEmpty()){
            return ;
        }
        printPriceList();
        ShowSelectionResult result = selectShowAdapterResult();
        AdAdapter showAdapter = result == null ? null : result.adapter;
        if (showAdapter != null) {
            startShow(result, showCallback);
        } else {
            showCallback.onAdFailedToShow("无可展示广告");
        }
    }

    private void keepExplore(double price, boolean isIncrease) {
        // Climbing takes the rung strictly above the price; the other form takes the rung at or
        // below it, e.g. floorKey(6.0) on 1, 2, 5, 10 gives 5.
        Double adPrice = isIncrease ? pricedAdapters.higherKey(price) : pricedAdapters.floorKey(price);
        if (adPrice != null) {
            AdAdapter adapter = pricedAdapters.get(adPrice);
            // A loaded rung passes the climb on, so the recursion ends at the top rung or at the
            // first rung that is not loaded.
            if (adapter.getStateSuccess()) {
                // In skip mode, a rung that loaded above its configured price, high enough to reach
                // a higher rung, jumps to the rung at or below the loaded price. It does not step up one rung.
                if (mSkipReq && adapter.getAdPrice() > adPrice && pricedAdapters.floorKey(adapter.getAdPrice()) > adPrice) {
                    keepExplore(adapter.getAdPrice(),false);
                }else{
                    keepExplore(adPrice);
                }
            }else if ( !adapter.getStateRequest() && adapter != mShowAdapter && !adapter.getStateRequest()) {
                startAdapterReq(adapter, false, true);
            }
        }
    }

    // 分组加载任务
    private class GroupLoadRunnable implements Runnable {
        /**
         * Adapters in the order the round added them; run walks them by index.
         */
        List<AdAdapter> adapters = new ArrayList<>();
        private int count = 0;
        /**
         * Set on the first run; until then requestAdaptersByPrice may still cancel the group.
         */
        private boolean start = false;


        public void addAdapter(AdAdapter adapter) {
            adapters.add(adapter);
        }

        public boolean isStart() {
            return start;
        }

        @Override
        public void run() {
            // Each run starts at most one adapter and reposts itself 3000 ms later, so adapters
            // start three seconds apart; one extra run past the end stops the chain.
            start = true;
            if (count < adapters.size()) {
                AdAdapter adapter = adapters.get(count);
                count++;
                // Adapters that became busy or loaded after being added are skipped but still take
                // a 3000 ms slot.
                if (adapter != null && !adapter.getStateRequest() && !adapter.getStateSuccess()) {
                    adapter.handle(0);
                }
                mHandler.postDelayed(this, 3000);
            }
        }
    }

    // 展示结果回调
    public interface ShowCallback {

        /**
         * Receives the real price of the ad about to show.
         */
        void onAdSuccessShow(double price);

        /**
         * Receives a failure message when no ad can be shown.
         */
        void onAdFailedToShow(String error);

    }

}
