/*
 * Runs repeated rounds of bid price exploration over groups of ad platforms, with one
 * ExploreResultHolder per platform id. A round starts from a price and gathers each group's
 * configs at that floor. It prunes configs that are already cached or limited by the controller,
 * or falls back to a custom raised bid, then posts the list to a DauClusterBidRequester on the UI
 * thread. When the requester calls back through mRequestListener, dealBidResult sorts platform ids
 * into up, down and custom-success sets and builds the next round; a round with nothing left to
 * request ends exploration. mIsBidRequesting and mHasPendingRequest keep rounds serial, so a start
 * call during a running exploration is stored and replayed when the current round reports back.
 */
package com.jh.controllers.bid;

import com.common.common.utils.NumberUtils;
import com.ads.adapters.AdAdapter;
import com.ads.controllers.DAUClusterBidController;
import com.jh.utils.LogUtil;
import com.jh.utils.AdPlatManager;

import explore.ExploreResultHolder;
import config.BidPlatConfig;
import threading.ThreadPoolUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bidding DAU 价格集群探价管理类
 */
public class ClusterExploreBidManager {

    /**
     * Groups keyed by platform id, matched against getRealPlatId of adapter ids; never null
     * because the constructor and resetConfig fall back to an empty HashMap, and it is read afresh
     * at every step of a round.
     */
    private Map<Integer, ExploreResultHolder> mGroupedMap;

    //是否正在请求
    private volatile boolean mIsBidRequesting;
    /**
     * Set when startBidExplore is called while exploring; consumed by mRequestListener or
     * endExplore, which then start a round at mNextExploratoryPrice instead of continuing.
     */
    private volatile boolean mHasPendingRequest;
    /**
     * Holds only the latest pending price, so several start calls during one round collapse into a
     * single replay at the last price given.
     */
    private volatile double mNextExploratoryPrice;

    //并发请求池
    private DauClusterBidRequester mBidRequester;

    //当前adapter缓存池
    private ConcurrentHashMap<Integer, AdAdapter> cacheAdapters;

    //当前已经请求的adapter缓存池
    private ConcurrentHashMap<Integer, AdAdapter> requestPlatIdAdapters;

    //请求超时时长
    private double mBidRequestOutTime = 10;

    //自定义探价率
    private double mBidUpExploreRate = 1.1;

    /**
     * Used for per-config request limits in checkBidStatus and passed to getLowestAvailableConfig
     * when choosing a custom explore config.
     */
    private DAUClusterBidController mController;
    private static final String TAG = "DAUClusterExploreBidManager";
    /**
     * Key in a config's customParams giving a per-config raise rate that overrides
     * mBidUpExploreRate in getBidUpExploreRate.
     */
    private static final String BID_UP_EXPLORE = "bid_up_explore";

    //广告类型
    private String adType = "";

    //是否允许自定义探价
    private boolean mIsBidCustomExplore;

    /**
     * The same requestedAdapters and cacheAdapters references are handed to the requester built
     * here, so cache checks in this class look at the maps the requester is given.
     */
    public ClusterExploreBidManager(Map<Integer, ExploreResultHolder> bidMap,
                                    ConcurrentHashMap<Integer, AdAdapter> requestedAdapters,
                                    ConcurrentHashMap<Integer, AdAdapter> cacheAdapters,
                                    double bidRequestOutTime,
                                    DAUClusterBidController controller,
                                    String type,
                                    boolean isBidCustomExplore,
                                    double bidUpExploreRate) {
        if (bidMap != null) {
            this.mGroupedMap = bidMap;
        } else {
            this.mGroupedMap = new HashMap<>();
        }
        this.cacheAdapters = cacheAdapters;
        this.requestPlatIdAdapters = requestedAdapters;
        this.mBidRequestOutTime = bidRequestOutTime;
        this.mController = controller;
        // The null type is replaced before both the log prefix and the requester constructor read
        // it, so neither sees null.
        if (type == null) {
            type = "";
        }
        this.adType = type;
        this.mIsBidCustomExplore = isBidCustomExplore;
        this.mBidUpExploreRate = bidUpExploreRate;

        this.mBidRequester = new DauClusterBidRequester(controller, requestedAdapters, cacheAdapters, type);
    }

    /**
     * Swaps the group map and tuning values without touching the requester or the running flags;
     * an exploration in progress picks up the new map at its next step.
     */
    public void resetConfig(Map<Integer, ExploreResultHolder> newBidWithPlatId,
                            double bidRequestOutTime,
                            boolean isBidCustomExplore,
                            double upRate) {
        if (newBidWithPlatId != null) {
            this.mGroupedMap = newBidWithPlatId;
        } else {
            this.mGroupedMap = new HashMap<>();
        }
        this.mBidRequestOutTime = bidRequestOutTime;

        this.mIsBidCustomExplore = isBidCustomExplore;
        this.mBidUpExploreRate = upRate;
    }

    //开始进行cluster探价
    public void startBidExplore(double exploratoryPrice) {
        // Only the first call starts a round; while one is running, later calls just record the
        // latest price for replay.
        if (mIsBidRequesting == false) {
            mIsBidRequesting = true;
            startRotaRequest(exploratoryPrice);
        } else {
            log("有正在请求的bidding 等待请求结束 " + exploratoryPrice);
            mHasPendingRequest = true;
            mNextExploratoryPrice = exploratoryPrice;
        }
    }

    //对bid的请求进行一轮探价
    private void startRotaRequest(double exploratoryPrice) {
        log("开始新一轮bidding探价 " + exploratoryPrice);
        // Filled by createExploreBids with custom explore metadata keyed by platform id, then
        // copied and handed to the requester with the config list.
        Map<Integer, ExploreResultHolder.ExploreResult> exploreResultInfo = new HashMap<>();
        List<BidPlatConfig> bids = createExploreBids(exploratoryPrice, exploreResultInfo);
        startBidRequester(bids, exploreResultInfo);
    }

    //查找价格level对应的广告平台配置
    private List<BidPlatConfig> locateFloorBidConfig(ExploreResultHolder bid, double exploratoryPrice) {
        return bid.getConfigsByFloorPrice(exploratoryPrice);
    }

    //查找大于当前explore level 的 bid广告平台配置
    private List<BidPlatConfig> locateHigherBidConfig(ExploreResultHolder bid) {
        return bid.getConfigsByHigherPrice();
    }

    //查找小于当前explore level 的 bid广告平台配置
    private List<BidPlatConfig> locateLowerBidConfig(ExploreResultHolder bid) {
        // Unlike the higher lookup, the lower lookup is given the cache pool, so cached state can
        // affect which lower configs come back.
        return bid.getConfigsByLowerPrice(cacheAdapters);
    }

    /**
     * 创建单轮探价的所有平台
     *
     * @param exploratoryPrice      探价起点
     * @param customBiddingExploreMap 自定义探价元数据
     */
    private List<BidPlatConfig> createExploreBids(double exploratoryPrice, Map<Integer, ExploreResultHolder.ExploreResult> customBiddingExploreMap) {
        // For each group, floor configs are pruned by checkBidStatus, which may swap them for
        // higher, lower or custom configs; a group with no floor configs tries a custom explore at
        // the start price instead.
        List<BidPlatConfig> requestConfigList = new LinkedList<BidPlatConfig>();
        Collection<ExploreResultHolder> result = mGroupedMap.values();
        for (ExploreResultHolder exploreInfoHolder : result) {
            //查找从起点探价配置
            List<BidPlatConfig> floorBids = locateFloorBidConfig(exploreInfoHolder, exploratoryPrice);
            if (floorBids != null && !floorBids.isEmpty()) {
                checkBidStatus(floorBids, customBiddingExploreMap, exploreInfoHolder);
                // Logs only when checkBidStatus put no custom entry for this platform id into the
                // metadata map.
                if (!customBiddingExploreMap.containsKey(exploreInfoHolder.getPlatId())) {  //未添加自定义探价时打印
                    log("平台类型 " + exploreInfoHolder.getPlatId() + " plat " + floorBids);
                }
                addConfigs(requestConfigList, floorBids);
            } else {    //该集群桶位不存在配置（自定义探价）
                // Adds nothing unless custom exploring is enabled globally and the group supports
                // a custom floor.
                addCustomExploreBidByStartPrice(requestConfigList, customBiddingExploreMap, exploreInfoHolder, exploratoryPrice);
            }
        }
        return requestConfigList;
    }

    //添加平台到请求配置列表
    private void addConfigs(List<BidPlatConfig> listBidPlatConfig, List<BidPlatConfig> newBids) {
        if (newBids != null && !newBids.isEmpty()) {
            listBidPlatConfig.addAll(newBids);
        }
    }

    /**
     * Both the manager-wide flag and the group's own support must hold; a null group never
     * qualifies.
     */
    private boolean canStartCustomExplore(ExploreResultHolder exploreInfoHolder) {
        return mIsBidCustomExplore && exploreInfoHolder != null && exploreInfoHolder.isSupportCustomFloor();
    }

    /**
     * Used for platforms whose custom explore succeeded: each gets another custom bid based on its
     * highest cached price, and ids without a group are skipped.
     */
    private void addCustomExplorePlatByResult(List<BidPlatConfig> bids,
                                              Map<Integer, ExploreResultHolder.ExploreResult> map,
                                              Set<Integer> customBiddingPlatIdList) {
        if (customBiddingPlatIdList == null) {
            return;
        }
        for (Integer integer : customBiddingPlatIdList) {
            ExploreResultHolder exploreResultHolder = mGroupedMap.get(integer);
            if (exploreResultHolder == null) {
                continue;
            }
            addCustomExploreBidByMaxCache(bids, map, exploreResultHolder);
        }
    }

    //获取最高缓存自定义探价
    private boolean addCustomExploreBidByMaxCache(List<BidPlatConfig> bids,
                                                  Map<Integer, ExploreResultHolder.ExploreResult> map,
                                                  ExploreResultHolder exploreResultHolder) {
        // A result of 0 means no cached adapter belongs to this group, so nothing is added and
        // false is returned.
        double maxCachePrice = getMaxCachedPrice(exploreResultHolder);
        if (maxCachePrice > 0) {
            return addCustomExploreBidByBasePrice(bids, map, exploreResultHolder, maxCachePrice);
        }
        return false;
    }

    //获取起点价格自定义探价
    private boolean addCustomExploreBidByStartPrice(List<BidPlatConfig> bids,
                                                    Map<Integer, ExploreResultHolder.ExploreResult> map,
                                                    ExploreResultHolder exploreResultHolder, double exploratoryPrice) {
        return addCustomExploreBidByBasePrice(bids, map, exploreResultHolder, exploratoryPrice);
    }

    /**
     * Takes the group's lowest available config, raises the base price by the explore rate, adds
     * that config to the list and records the base and raised prices under the config's
     * platformId; returns true only when a config was added.
     */
    private boolean addCustomExploreBidByBasePrice(List<BidPlatConfig> bids,
                                                   Map<Integer, ExploreResultHolder.ExploreResult> map,
                                                   ExploreResultHolder exploreResultHolder, double exploreBidPrice) {
        if (canStartCustomExplore(exploreResultHolder) && bids != null && map != null) {
            //取该集群桶位最低可用配置进行自定义探价
            BidPlatConfig highestConfig = exploreResultHolder.getLowestAvailableConfig(cacheAdapters, requestPlatIdAdapters, mController);

            if (highestConfig == null) {
                return false;
            }
            // For example, a base of 2.0 with a rate of 1.1 gives a custom bid of 2.2, while the
            // base 2.0 is stored alongside it in the report meta.
            double exploreBid = exploreBidPrice * getBidUpExploreRate(highestConfig);
            bids.add(highestConfig);

            exploreResultHolder.markCustomExploreRequest();
            // Keyed by the config's platformId, so a second custom entry with the same platformId
            // in one round overwrites the first.
            map.put(highestConfig.platformId, exploreResultHolder.createCustomExploreReportMeta(exploreBidPrice, exploreBid));
            log("添加 自定义探价 " + highestConfig.platformId + " 设置探价 " + exploreBid);
            return true;
        }
        return false;
    }

    /**
     * 返回集群平台缓存池中最高的广告
     */
    private double getMaxCachedPrice(ExploreResultHolder exploreResultHolder) {
        // Scans every cached adapter, maps its id to the real platform id and keeps the highest
        // price among those matching the group; starting at 0 means a group with no cached
        // adapters yields 0.
        double maxWinPrice = 0;
        if (exploreResultHolder != null && cacheAdapters != null && !cacheAdapters.isEmpty()) {
            int requestLevelPlatId = exploreResultHolder.getPlatId();
            Set<Map.Entry<Integer, AdAdapter>> entrySet = cacheAdapters.entrySet();
            Iterator<Map.Entry<Integer, AdAdapter>> ite = entrySet.iterator();
            while (ite.hasNext()) {
                Map.Entry<Integer, AdAdapter> next = ite.next();
                AdAdapter adAdapter = next.getValue();
                if (adAdapter != null) {
                    int adPlatId = getRealPlatId(adAdapter.getAdPlatId());
                    if (adPlatId == requestLevelPlatId) {
                        maxWinPrice = Math.max(maxWinPrice, adAdapter.getAdPrice().doubleValue());
                    }
                }
            }
        }
        return maxWinPrice;
    }

    private int getRealPlatId(int platId) {
        //平台id大于等于1000时，除以100得到真实平台id
        if (platId >= 1000) {
            return platId / 100;
        }
        return platId;
    }

    //是否是自定义探价
    private boolean isCustomExploreAdapter(AdAdapter adapter) {
        if (adapter == null) {
            return false;
        }
        int adPlatId = getRealPlatId(adapter.getAdPlatId());
        ExploreResultHolder exploreResultHolder = mGroupedMap.get(adPlatId);
        return exploreResultHolder != null && exploreResultHolder.isCustomExplore();
    }

    /**
     * 本轮探价结束处理
     *
     * @param requestedSuccessAdapters 本轮请求成功平台列表
     * @param requestedFailAdapters    本轮请求失败平台列表（不包含成功）
     */
    private void dealBidResult(List<AdAdapter> requestedSuccessAdapters, List<AdAdapter> requestedFailAdapters) {
        log("开始本次后续探价");

        //本轮自定义成功平台
        Set<Integer> customExploreSuccessPlatIdList = new HashSet<>();
        //本轮正常探价成功平台
        Set<Integer> bidUpExploreSuccessPlatIdList = new HashSet<>();
        //所有请求失败平台
        Set<Integer> bidDownExplorePlatIdList = new HashSet<>();
        //自定义探价失败平台，这里只用于日志打印
        Set<Integer> customExploreBidFailPlatIdList = new HashSet<>();

        //请求成功平台
        for (AdAdapter adapter : requestedSuccessAdapters) {
            int adPlatId = getRealPlatId(adapter.getAdPlatId());
            if (isCustomExploreAdapter(adapter)) {  //自定义探价
                customExploreSuccessPlatIdList.add(adPlatId);
            } else {
                ExploreResultHolder exploreResultHolder = mGroupedMap.get(adPlatId);
                if (exploreResultHolder == null) {
                    continue;
                }
                // A success at a price other than the current explore level is ignored, so it
                // triggers neither an up nor a down step for that platform.
                if (exploreResultHolder.isCurrentExplorePlat(adapter.getConfigAdPrice())) { //探价上探
                    bidUpExploreSuccessPlatIdList.add(adPlatId);
                }
            }
        }

        //请求失败平台
        for (AdAdapter adapter : requestedFailAdapters) {
            int adPlatId = getRealPlatId(adapter.getAdPlatId());
            if (isCustomExploreAdapter(adapter)) {  //自定义探价
                // One platform id can have both successful and failed adapters in a round; any
                // success keeps it out of the failure sets.
                if (customExploreSuccessPlatIdList.contains(adPlatId)) {    //自定义探价成功，移除该平台
                    continue;
                }
                customExploreBidFailPlatIdList.add(adPlatId);
            } else {
                if (bidUpExploreSuccessPlatIdList.contains(adPlatId)) { //正常探价成功，移除该平台
                    continue;
                }
                bidDownExplorePlatIdList.add(adPlatId);
            }
        }

        //没有 后续探价的平台
        if (bidDownExplorePlatIdList.isEmpty() && bidUpExploreSuccessPlatIdList.isEmpty() && customExploreSuccessPlatIdList.isEmpty()) {
            endExplore();
            return;
        }

        log("继续探价 上探 " + bidUpExploreSuccessPlatIdList + " 下探 " + bidDownExplorePlatIdList + " 自定义成功 " + customExploreSuccessPlatIdList + " 自定义失败停止 " + customExploreBidFailPlatIdList);

        //找到bid对象， 检查是否可以继续bidding
        keepBidExplore(bidDownExplorePlatIdList, bidUpExploreSuccessPlatIdList, customExploreSuccessPlatIdList);
    }

    /**
     * 后续探价
     *
     * @param explorePlatIdList              本轮探价失败，需要向下探价的平台
     * @param bidUpSuccessExplorePlatIdList  本轮探价成功且可以继续向上探价的平台
     * @param customExploreSuccessPlatIdList 本轮自定义探价成功，需要继续探价的平台
     */
    private void keepBidExplore(Set<Integer> explorePlatIdList, Set<Integer> bidUpSuccessExplorePlatIdList, Set<Integer> customExploreSuccessPlatIdList) {
        // Up, down and custom candidates all go into one list and one metadata map, so the next
        // step is a single requester round covering every continuing platform.
        List<BidPlatConfig> exploreBidList = new LinkedList<>();
        Map<Integer, ExploreResultHolder.ExploreResult> customBiddingExploreMap = new HashMap<>();

        addExplorePlatByResult(exploreBidList, customBiddingExploreMap, bidUpSuccessExplorePlatIdList, true);
        addExplorePlatByResult(exploreBidList, customBiddingExploreMap, explorePlatIdList, false);
        //添加自定义探价
        addCustomExplorePlatByResult(exploreBidList, customBiddingExploreMap, customExploreSuccessPlatIdList);

        startBidRequester(exploreBidList, customBiddingExploreMap);
    }

    private void addExplorePlatByResult(List<BidPlatConfig> bids,
                                        Map<Integer, ExploreResultHolder.ExploreResult> map,
                                        Set<Integer> explorePlatList, boolean success) {
        if (explorePlatList == null) {
            return;
        }

        for (Integer platId : explorePlatList) {
            ExploreResultHolder exploreResultHolder = mGroupedMap.get(platId);
            if (exploreResultHolder == null) {
                continue;
            }

            // The flag picks the direction: true moves a group up after success, false moves it
            // down after failure.
            if (success) {
                //上探
                addExplorePlatBySuccessResult(bids, map, exploreResultHolder);
            } else {
                //下探
                addExplorePlatByFailResult(bids, map, exploreResultHolder);
            }
        }
    }

    private void addExplorePlatBySuccessResult(List<BidPlatConfig> bids,
                                               Map<Integer, ExploreResultHolder.ExploreResult> map,
                                               ExploreResultHolder exploreResultHolder) {
        // A group already exploring from the lowest end goes straight to a custom bid above its
        // best cached price after a success.
        if (exploreResultHolder.isLowerExplore()) {
            //一请求，当前探价上限为最后一个平台，成功后，直接自定义探价
            addCustomExploreBidByMaxCache(bids, map, exploreResultHolder);
            return;
        }
        List<BidPlatConfig> higherConfigs = locateHigherBidConfig(exploreResultHolder);
        // When no higher configs remain, the group falls back to a custom bid based on its highest
        // cached price.
        if (higherConfigs != null && !higherConfigs.isEmpty()) {
            addLocatedBids(bids, higherConfigs, map, exploreResultHolder);
        } else {
            addCustomExploreBidByMaxCache(bids, map, exploreResultHolder);
        }
    }

    private void addExplorePlatByFailResult(List<BidPlatConfig> bids,
                                            Map<Integer, ExploreResultHolder.ExploreResult> map,
                                            ExploreResultHolder exploreResultHolder) {
        // A group already at the top of the order cannot go higher by configs, so a failure there
        // also switches to a custom bid.
        if (exploreResultHolder.isHigherExplore()) {
            addCustomExploreBidByMaxCache(bids, map, exploreResultHolder);
            return;
        }
        //一轮顺探大于等于当前探价，一轮失败，必然下探
        List<BidPlatConfig> lowerConfigs = locateLowerBidConfig(exploreResultHolder);
        // The lower lookup may return null; checkBidStatus and addConfigs both return early on
        // null, so nothing is added.
        addLocatedBids(bids, lowerConfigs, map, exploreResultHolder);
    }

    /**
     * Prunes the located configs first, so what is logged and added already reflects cache and
     * limit removals and any replacement configs.
     */
    private void addLocatedBids(List<BidPlatConfig> bids, List<BidPlatConfig> locatedBids, Map<Integer, ExploreResultHolder.ExploreResult> map, ExploreResultHolder exploreResultHolder) {
        checkBidStatus(locatedBids, map, exploreResultHolder);
        log("平台类型 " + exploreResultHolder.getPlatId() + " plat " + locatedBids);
        addConfigs(bids, locatedBids);
    }

    //检查当前bid状态
    private void checkBidStatus(List<BidPlatConfig> configs, Map<Integer, ExploreResultHolder.ExploreResult> map, ExploreResultHolder exploreResultHolder) {
        if (configs == null || configs.isEmpty()) {
            return;
        }

        boolean hasCache = false;
        boolean allLimit = true;


        Iterator<BidPlatConfig> iterator = configs.iterator();
        while (iterator.hasNext()) {
            BidPlatConfig nextBid = iterator.next();
            boolean removeLevel = false;
            // 检查是否在缓存中，如果在缓存中，移除
            if (cacheAdapters.containsKey(AdPlatManager.getAdmobKVExecutionKey(nextBid))) {
                hasCache = true;
                removeLevel = true;
            }
            // 检查是否触发4类限量
            if (!removeLevel) {
                removeLevel = mController.requestLimit(nextBid);
                if (!removeLevel) {
                    allLimit = false;
                }
            }

            if (removeLevel) {
                iterator.remove();
            }
        }

        //上探，缓存存在 桶位无效，使用上一级桶位
        if (hasCache) {
            // For a group exploring from the lowest end, the whole list is replaced by at most one
            // custom bid based on the highest cached price.
            if (exploreResultHolder.isLowerExplore()) { //第一轮顺序请求，探价上线到起始平台，一请求，卡尺
                configs.clear();
                addCustomExploreBidByMaxCache(configs, map, exploreResultHolder);
                return;
            }
            // 该级别的所有机器均有缓存（或被移除），向上逐级查找没有缓存的级别机器
            log("已经存在缓存 需要往上探价");

            List<BidPlatConfig> higherBidList = locateHigherBidConfig(exploreResultHolder);
            if (higherBidList == null || higherBidList.isEmpty()) {
                // 该级别的所有机器均有缓存（或被移除）
                configs.clear();
                addCustomExploreBidByMaxCache(configs, map, exploreResultHolder);
            } else {
                // The surviving configs stay in the list and the higher ones are appended, unless
                // the group turns custom while they are checked.
                continueLocateBids(higherBidList, configs, map, exploreResultHolder);
            }
            return;
        }

        // Only reached without a cache hit; all configs were limited, so the list is already empty
        // before anything is added.
        if (allLimit) {
            //已经位于探价顺序的最高端，无法获取更低的
            if (exploreResultHolder.isHigherExplore()) {
                addCustomExploreBidByMaxCache(configs, map, exploreResultHolder);
                return;
            }
            // 四类机器已经全数触发限量，抽成率低的所有机器均不可用，尝试下一级可用的机器
            log("四类限制失败 需要往下探价");
            List<BidPlatConfig> lowerBidList = locateLowerBidConfig(exploreResultHolder);
            // The lower configs are checked the same way in turn, so this can step down repeatedly
            // until some config is usable or none are left.
            continueLocateBids(lowerBidList, configs, map, exploreResultHolder);
        }
    }

    //重新查找符合当前探价条件的配置
    private void continueLocateBids(List<BidPlatConfig> showList, List<BidPlatConfig> configs, Map<Integer, ExploreResultHolder.ExploreResult> map, ExploreResultHolder exploreResultHolder) {
        // Prunes the new list through checkBidStatus before merging; if that check switched the
        // group to custom explore, the old configs are cleared so only the new result remains.
        if (showList == null || showList.isEmpty()) {
            return;
        }
        checkBidStatus(showList, map, exploreResultHolder);
        if (exploreResultHolder.isCustomExplore()) {
            // 出现自定义探价时，只保留新查找的配置
            configs.clear();
        }
        configs.addAll(showList);
    }

    /**
     * 获取当前自定义探价提升率
     */
    private double getBidUpExploreRate(BidPlatConfig config) {
        // Starts at 1.1, uses the manager rate when it is at least 1, and lets a per-config
        // bid_up_explore value win only when it is also at least 1; a manager rate of 0.9
        // therefore still gives 1.1.
        double result = 1.1;
        if (mBidUpExploreRate >= 1) {
            result = mBidUpExploreRate;
        }
        if (config != null && config.customParams != null) {
            double bidUpRate = NumberUtils.parseDouble(config.customParams.get(BID_UP_EXPLORE), result);
            if (bidUpRate >= 1) {
                result = bidUpRate;
            }
        }
        return result;
    }

    //结束探价
    private void endExplore() {
        // A pending request starts a new round while mIsBidRequesting stays true; only a finish
        // with nothing pending clears the flag so startBidExplore can begin fresh.
        if (mHasPendingRequest) {
            mHasPendingRequest = false;
            startRotaRequest(mNextExploratoryPrice);
            return;
        }
        log("无可以探价的平台 探价结束");
        mIsBidRequesting = false;
    }

    /**
     * 通知集群请求结果
     */
    public void notifyRequestCompletion(AdAdapter adapter, boolean isSucceed) {
        // Forwards straight to the requester, which tracks the round's adapters and reports back
        // through mRequestListener.
        mBidRequester.notifyRequestCompletion(adapter, isSucceed);
    }

    /**
     * 通知集群bidding探价结束
     */
    public void notifyBidCompletion(AdAdapter adapter) {
        mBidRequester.notifyBidCompletion(adapter);
    }

    //创建请求并发对象
    private void startBidRequester(List<BidPlatConfig> bids, Map<Integer, ExploreResultHolder.ExploreResult> exploreResultInfo) {
        final List<BidPlatConfig> configs = bids;
        // The metadata is copied into a new map for the requester, while the config list is passed
        // on as the same reference.
        final Map<Integer, ExploreResultHolder.ExploreResult> customBiddingExploreMap = new HashMap<>();
        if (exploreResultInfo != null) {
            customBiddingExploreMap.putAll(exploreResultInfo);
        }

        // Posting to the UI thread means both starting a request and ending an empty round run
        // there, so endExplore for an empty list also happens on that thread.
        ThreadPoolUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (!configs.isEmpty()) {
                    mBidRequester.startBidRequest(configs, mBidRequestOutTime, customBiddingExploreMap, mRequestListener);
                } else {
                    endExplore();
                }
            }
        });
    }

    /**
     * Called when a requester round finishes; a pending start request takes priority, discarding
     * this round's results and starting a new round at the stored price.
     */
    private DauClusterBidRequester.BiddingCompleteListener mRequestListener = new DauClusterBidRequester.BiddingCompleteListener() {
        @Override
        public void notifyBiddingComplete(List<AdAdapter> successAdapters, List<AdAdapter> failAdapters) {
            log("本次探价完成 成功平台" + successAdapters);
            if (mHasPendingRequest) {   //新请求，探价结束
                log("有新探价请求，结束本次探价");
                mHasPendingRequest = false;
                startRotaRequest(mNextExploratoryPrice);
                return;
            }
            dealBidResult(successAdapters, failAdapters);
        }
    };

    private void log(String msg) {
        // Prefixes each message with the tag and ad type so log lines from managers for different
        // ad types can be told apart.
        LogUtil.LogDByDebug(TAG + "-" + adType + "-" + msg);
    }
}
