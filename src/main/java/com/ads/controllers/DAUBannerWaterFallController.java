/*
 * Runs a banner ad controller that fills a cache of loaded banner adapters and shows the
 * best-priced one on a repeating refresh cycle. loadBanner starts three request paths on one
 * scheduled executor: the in-config and out-of-config waterfall rotations, each drawing platforms
 * by priority and weighted chance, and the bid request. An explore path requests platforms from
 * maxExploreList at a price above a base price, either serially or all at once after a show.
 * showCacheBanner takes the best cached adapter, removes it from the cache, sets its second
 * prices, then schedules the next load, explore and refresh on mHandler. The request flags and
 * hasPostLoadRunnable stop duplicate rounds, and checkBannerAllRequestFail restarts loading with
 * exponential backoff once every path has ended with nothing usable.
 */
package com.ads.controllers;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.common.common.utils.DevLog;
import com.common.common.utils.NumberUtils;
import com.common.common.workmanager.TaskScheduler;
import com.ads.adapters.AdAdapter;
import com.ads.adapters.AdapterRegistry;
import com.ads.adapters.MaxBannerAdapter;
import com.jh.utils.AdPlatManager;
import com.jh.utils.MaxBannerUtils;
import com.jh.utils.ReqLimitManager;
import com.jh.utils.TimeTaskManager;

import config.AdConfig2;
import config.PlatConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply adapter creation and failure reporting; the cache, request map, show adapter,
 * handler and explore settings used here come from DauBannerBaseBidController.
 */
public abstract class DAUBannerWaterFallController extends DauBannerBaseBidController {

    /**
     * Shared 3000 ms delay, used both before restarting loadBanner after a show and before
     * launching explore after a show.
     */
    private final long SHOW_LOAD_DELAY_TIME = 3000L;// 启动后台请求时间
    /**
     * Used twice in delayPutRefreshBannerRunnable, so the total refresh delay stays equal to
     * getRefreshTime: 2000 ms wait, then refresh time minus 2000 ms.
     */
    private final long ADMOB_DELAY_LAUNCH_SHOW_TIME = 2000L;// Admob 延迟启动时间

    /**
     * Exponent of the all-fail backoff in checkBannerAllRequestFail; it only grows here and is
     * reset through setAllRequestFailCount.
     */
    private long allRequestFailCount = 0;// 所有请求失败次数
    /**
     * True while LoadRunnable is posted on mHandler; checkBannerAllRequestFail returns early while
     * it is set, so at most one backoff restart is posted at a time.
     */
    private volatile boolean hasPostLoadRunnable = false; // 是否有启动旋转请求 post 队列
    /**
     * True from loadWfBanner until the in-config rotation runs out of platforms, finds a fresh
     * cached adapter, or is reported finished through notifyWFReqCallBack(true).
     */
    private volatile boolean isWFBannerRequesting = false; // 旋转请求 banner 标志
    /**
     * Same role as isWFBannerRequesting, for the out-of-config rotation.
     */
    private volatile boolean isOutWFBannerRequesting = false; // 旋转请求 banner 标志
    /**
     * Every waterfall, explore and self-explore task is scheduled on this executor, created in
     * init; calls made before init would fail on null.
     */
    private ScheduledExecutorService bannerWFRequestUtil = null;// banner 旋转请求任务
    /**
     * Its platform list shrinks by one per pick, so rerunning it after a callback continues the
     * same round until setDefault refills it.
     */
    private WaterfallRequestTask bannerWFRequestTask = null; // 旋转请求配置内 广告平台
    private WaterfallRequestTask bannerOutWFRequestTask = null; // 旋转请求配置外 广告平台
    private ExploreRequestTask bannerExploreTask = null;// explore banner 请求任务
    /**
     * Kept so a new show can cancel the previous pending post-show explore before scheduling its
     * own.
     */
    private ScheduledFuture<?> lastCacheBannerShowTask = null;// 展示后 explore 延迟任务
    /**
     * Holds at most one pending self-explore future per platId, because requestSelfExploreBanner
     * cancels and replaces any existing entry first.
     */
    protected ConcurrentHashMap<Integer, ScheduledFuture<?>> requestExploreTaskMap = new ConcurrentHashMap<>();// explore 延迟请求队列
    /**
     * SHOW means a show attempt found no usable adapter and is waiting; LOAD means no show is
     * pending.
     */
    private BannerRequestStatus bannerRequestStatus = BannerRequestStatus.LOAD;
    /**
     * Kept so the two-step refresh delay can be cancelled by removeShowCacheBannerRunnable or
     * replaced by the next show.
     */
    private Runnable delayPutRefreshBannerRunnable = null;

    /* banner 启动请求任务 */
    private Runnable LoadRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before loadBanner so failure checks raised during the new round can post
            // another restart.
            hasPostLoadRunnable = false;
            loadBanner();
        }
    };

    /* banner 启动加载显示 */
    private Runnable showCacheBannerRunnable = new Runnable() {
        @Override
        public void run() {
            showCacheBanner();
        }
    };

    // 启动旋转请求
    protected void loadBanner() {
        // Each waterfall starter returns at once if its rotation is already running, so repeated
        // calls do not overlap rounds of the same kind.
        loadOutWfBanner();
        loadWfBanner();
        startRequestBid();
    }

    // 启动 explore/waterfall banner
    protected void loadExploreBanner(double price,long delayTime) {
        // The work is deferred; isStartExplore is checked again when the task runs, since explore
        // may be switched off during the delay.
        log(" loadExploreBanner isStartExplore "+isStartExplore()+" price "+price +" delayTime "+delayTime);
        bannerWFRequestUtil.schedule(new Runnable() {
            @Override
            public void run() {
                if (!isStartExplore()) {
                    return;
                }
                // Refilling the list before each run lets the serial path walk every explore
                // platform again from the start.
                bannerExploreTask.setDefault();
                // Serial explore ignores the passed price and starts at zero, so its first request
                // uses the adapter's own floor price.
                bannerExploreTask.setExploreBasePrice(isStartSerialExploreLogic() ? 0 : price);
                bannerExploreTask.run();
            }
        }, delayTime, TimeUnit.MILLISECONDS);
    }

    // 初始化 WaterfallRequestTask
    @Override
    public void init(Context context) {
        // The tasks and executor are built after super.init, and their setDefault reads config and
        // maxExploreList when constructed.
        super.init(context);
        bannerWFRequestTask = new WaterfallRequestTask(false);
        bannerOutWFRequestTask = new WaterfallRequestTask(true);
        bannerExploreTask = new ExploreRequestTask();

        // The name is only a label for the executor created by TaskScheduler.
        bannerWFRequestUtil = TaskScheduler.createScheduledExecutor("ad-gpBid-bannerWater");
    }

    /**
     * waterfall banner 广告平台旋转请求任务 start
     */
    //启动请求 frame 配置外 banner 旋转广告平台
    private void loadOutWfBanner() {
        // Setting the flag before scheduling closes the window in which a second call could
        // schedule another round.
        if (isOutWFBannerRequesting) {
            return;
        }
        setWfRotaRequestStatus(true, true);

        bannerWFRequestUtil.schedule(new Runnable() {
            @Override
            public void run() {
                // setDefault restarts the round with a fresh copy of
                // config.outAdPlatDistribConfigs.
                bannerOutWFRequestTask.setDefault();
                bannerOutWFRequestTask.run();
            }
        }, 500L,TimeUnit.MILLISECONDS);
    }

    //启动请求 frame 配置内 banner 旋转广告平台
    private void loadWfBanner() {
        if (isWFBannerRequesting) {
            return;
        }
        setWfRotaRequestStatus(false, true);

        bannerWFRequestUtil.schedule(new Runnable() {
            @Override
            public void run() {
                bannerWFRequestTask.setDefault();
                bannerWFRequestTask.run();
            }
        }, undertake_banner_request_interval+500, TimeUnit.MILLISECONDS);
    }

    // 创建广告平台适配器
    @Override
    public abstract AdAdapter newDAUAdsdapter(Class<?> adapterClass, PlatConfig platConfig);

    // 获取 explore banner PlatConfig
    private PlatConfig getExploreBannerConfig(int platId) {
        // Linear search by platId; returns the first match, or null if the platform is no longer
        // in maxExploreList.
        for (PlatConfig platConfig :
                maxExploreList) {
            if (platConfig == null) {
                continue;
            }
            if (platConfig.platId != platId) {
                continue;
            }
            return platConfig;
        }
        return null;
    }

    // explore 请求超时时间（毫秒，最少 3000）
    private int getExploreRequestOutTime() {
        // banCloseTime is taken as seconds; for example 2 gives 2000 and is raised to 3000, while
        // 5 gives 5000.
        double reqOutTime = ((AdConfig2)config).banCloseTime * 1000;
        if (reqOutTime < 3000)
            reqOutTime = 3000;
        return NumberUtils.toInt(reqOutTime, 3000);
    }

    /**
     * banner_waterfall 请求
     */
    class WaterfallRequestTask implements Runnable {

        private boolean isOutAdsTask = false;
        private List<PlatConfig> adPlatDistribConfigs = null;//旋转请求广告平台
        /**
         * Subset of the rotation list that isOfflineAdPlatDistribConfig accepts; picked from only
         * when requests are stopped for lack of network.
         */
        private List<PlatConfig> offlinePlatConfigs = new ArrayList<>();//离线广告平台

        public WaterfallRequestTask(boolean isOut) {
            this.isOutAdsTask = isOut;
            setDefault();
        }

        @Override
        public void run() {
            AdapterRotateInfo rotateInfo = null;
            // Without network, only offline platforms are tried, and only if the config allows
            // offline ads; otherwise rotateInfo stays null and the round ends.
            if (com.jh.utils.TimeTaskManager.getInstance().isStopRequestWithNoNet()){
                if (config.hasOfflineAds) {
                    rotateInfo = getAdpaterRotate(offlinePlatConfigs);
                }
            } else
                rotateInfo = getAdpaterRotate(adPlatDistribConfigs);
            // The list is exhausted, so this rotation is marked finished and the global all-fail
            // check may schedule a backoff restart.
            if (null == rotateInfo) {
                setWfRotaRequestStatus(isOutAdsTask, false);
                checkBannerAllRequestFail();
                return;
            }
            int adPlatId = rotateInfo.platConfig.platId;
            AdAdapter cacheAdapter = cacheBannerAdapters.get(adPlatId);
            // A cached adapter that has not reached its maximum cache time ends the round without
            // requesting, so that platform's fresh ad is kept.
            if (cacheAdapter != null && !cacheAdapter.isReachMaxCacheTime()) {
                setWfRotaRequestStatus(isOutAdsTask, false);
                return;
            }
            // The picked config has already been removed from the list, so this recursion moves on
            // to the next platform and cannot revisit the same one.
            if (!canRequestWFBanner(rotateInfo.platConfig)) {
                run();
                return;
            }
            // An expired cache entry that cannot be shown or reused is dropped before a new
            // adapter for the same platform is requested.
            if (cacheAdapter != null && !cacheAdapter.canShowOrCacheLoad()) {
                cacheBannerAdapters.remove(adPlatId);
            }
            // 请请求广告
            AdAdapter checkAdapter = checkLoadAdapter(mShowAdapter, getDAUAdsAdapter(rotateInfo.adapterClass, rotateInfo.platConfig));
            if (checkAdapter == null) {
                run();
                return;
            }

            // Explore price -1 and show type -1 mark this as a plain waterfall request, unlike the
            // explore paths, which set real values.
            checkAdapter.setExplorePrice(-1);
            checkAdapter.setShowType(-1);
            // skipOutTime is taken as seconds, with 3000 ms as the fallback.
            int waterRequestOutTime = NumberUtils.toInt(config.skipOutTime * 1000, 3000);
            checkAdapter.setReqOutTime(waterRequestOutTime);
            // The adapter is registered as requesting before handle starts it, so
            // canRequestWFBanner and getRequestAdsCount see it during the request.
            requestBannerPlatIdAdapters.put(checkAdapter.getAdPlatId(), checkAdapter);

            // handle(0) returning true means the request started; the outcome arrives later
            // through the notify callbacks, which may resume this round.
            if (checkAdapter.handle(0)) {
                checkAdapter.setNumCount(0);
            } else {
                // A start that fails is unregistered so the platform is not seen as still
                // requesting, and then the next platform is tried.
                requestBannerPlatIdAdapters.remove(checkAdapter.getAdPlatId());
                run();
            }
        }

        /**
         * 获得默认数据
         */
        public void setDefault() {
            if (isOutAdsTask) {
                // Copies are wrapped in synchronized lists because picks remove entries from them
                // while callbacks run the task from other paths.
                adPlatDistribConfigs = Collections.synchronizedList(new ArrayList<>(config.outAdPlatDistribConfigs));
            } else {
                adPlatDistribConfigs = Collections.synchronizedList(new ArrayList<>(config.adPlatDistribConfigs));
            }
            // The offline list is rebuilt from the fresh copy, so offline picks always come from
            // the current config.
            offlinePlatConfigs.clear();
            for (PlatConfig config : adPlatDistribConfigs){
                if (isOfflineAdPlatDistribConfig(config))
                    offlinePlatConfigs.add(config);
            }
        }
    }

    /**
     * banner_explore 请求
     */
    class ExploreRequestTask implements Runnable {

        /**
         * Zero means the next serial request uses the adapter's own bid or waterfall floor instead
         * of a raised price.
         */
        private double exploreBasePrice = 0d;
        private List<PlatConfig> adPlatDistribConfigs = new ArrayList<>();//explore广告平台

        public ExploreRequestTask() {
            setDefault();
        }

        /**
         * 起始最小价格
         */
        public void setExploreBasePrice(double baseValue) {
            exploreBasePrice = baseValue;
        }

        /**
         * 缓存中是否有比指标更低的价格
         */
        private boolean isCacheExistLowerPrice(double needCompPrice) {
            // Only adapters whose real platform id is MaxBannerAdapter.ADPLAT_ID, or bidding
            // adapters, are compared; other cached entries never count.
            for (AdAdapter adapter : cacheBannerAdapters.values()) {
                if (adapter == null) continue;
                int temPlatId = adapter.getAdPlatId();
                boolean isMaxPlatId = com.jh.utils.AdPlatManager.getInstance().getRealPlatId(temPlatId) == MaxBannerAdapter.ADPLAT_ID || adapter.isBidding();
                if (isMaxPlatId && adapter.getAdPrice() < needCompPrice) return true;
            }
            return false;
        }

        /**
         * 串行探索：按轮转逐个请求 explore 平台
         */
        private void startNoFloorExploreLogic() {
            // Each call removes the picked platform from adPlatDistribConfigs, so every recursive
            // call below is over a smaller list and ends once it is empty.
            AdapterRotateInfo rotateInfo = getAdpaterRotate(adPlatDistribConfigs);
            if (rotateInfo == null || !isStartExplore()) {
                // -1 in rotaExplorePlat marks that no serial explore request is in flight.
                rotaExplorePlat.set(-1);
                return;
            }
            int adPlatId = rotateInfo.platConfig.platId;

            AdAdapter tempAdapter = cacheBannerAdapters.get(adPlatId);
            // A fresh cached ad becomes the new base, so the next platform must beat it; for
            // example a cached price of 2.0 with coefficient 0.1 asks the next platform for 2.2.
            if (tempAdapter != null && !tempAdapter.isReachMaxCacheTime()) {
                setExploreBasePrice(tempAdapter.getAdPrice());
                startNoFloorExploreLogic();
                return;
            }

            //本轮旋转已在请求直接重新请求下一个
            if (requestBannerPlatIdAdapters.containsKey(adPlatId)) {
                // A platform already requesting is skipped, and the base price is reset so the
                // next request starts from its own floor.
                setExploreBasePrice(0);
                startNoFloorExploreLogic();
                return;
            }

            // 加入照常管控，不符合条件，继续自请求
            // 如果请求受限，走自请求
            if (!canRequestWFBanner(rotateInfo.platConfig)) {
                setExploreBasePrice(0);
                startNoFloorExploreLogic();
                requestSelfExploreBanner(adPlatId, getSelfExploreIntervalTime(), 0d);
                return;
            }

            if (tempAdapter != null && !tempAdapter.canShowOrCacheLoad()) {
                cacheBannerAdapters.remove(adPlatId);
            }

            // 请求广告
            AdAdapter newAdapter = getDAUAdsAdapter(rotateInfo.adapterClass, rotateInfo.platConfig);
            AdAdapter baseAdapter = null;
            // The show adapter is read once into a local, so the comparisons below all use the
            // same instance even if mShowAdapter changes meanwhile.
            AdAdapter showAdapter = mShowAdapter;
            if (showAdapter != null) {
                // Reuse is considered against the showing adapter when it is the same platform or
                // hashes equal to the new adapter; otherwise against this platform's cache entry.
                if (showAdapter.getAdPlatId() == adPlatId
                        || (newAdapter != null && newAdapter.hashCode() == showAdapter.hashCode())) {
                    baseAdapter = showAdapter;
                } else {
                    baseAdapter = cacheBannerAdapters.get(adPlatId);
                }
            } else {
                baseAdapter = cacheBannerAdapters.get(adPlatId);
            }

            AdAdapter checkAdapter = checkLoadAdapter(baseAdapter, newAdapter);
            if (checkAdapter == null) {
                setExploreBasePrice(0);
                startNoFloorExploreLogic();
                return;
            }

            // Explore requests use the banCloseTime-based timeout, not the waterfall skipOutTime.
            int exploreRequestOutTime = getExploreRequestOutTime();
            checkAdapter.setReqOutTime(exploreRequestOutTime);
            requestBannerPlatIdAdapters.put(checkAdapter.getAdPlatId(), checkAdapter);

            // Zero base price falls back to checkAdapter.getBidOrWfFloorPrice(); otherwise, for
            // example, base 1.0 with exploreCoefficient 0.2 gives 1.2.
            double explorePrice = exploreBasePrice == 0 ? checkAdapter.getBidOrWfFloorPrice() : (exploreBasePrice * (1 + exploreCoefficient));
            checkAdapter.setExplorePrice(explorePrice);

            // Show type 1 marks a request priced above an existing price; -1 marks a floor-priced
            // request.
            checkAdapter.setShowType(exploreBasePrice > 0 ? 1 : -1);

            // 启动 explore 请求监控
            checkAdapter.postBannerExploreMonitor();
            rotaExplorePlat.set(checkAdapter.getAdPlatId());
            // 移除该平台的延迟自请求任务
            removeExploreTask(adPlatId);

            if (checkAdapter.handle(0)) {
                checkAdapter.setNumCount(0);
            } else {
                // On a failed start the chain continues from zero and this platform is queued for
                // a delayed self-request.
                checkAdapter.removeBannerExploreMonitor();
                log(" startNoFloorExploreLogic 请求失败 platId " + adPlatId);
                requestBannerPlatIdAdapters.remove(checkAdapter.getAdPlatId());
                setExploreBasePrice(0d);
                startNoFloorExploreLogic();
                requestSelfExploreBanner(adPlatId, getSelfExploreIntervalTime(), 0d);
            }

        }

        /**
         * 显示式探索请求 - 设置延迟自请求
         */
        private void startShowExploreLogic() {

            // This path does not use the serial in-flight marker, so it is cleared at once.
            rotaExplorePlat.set(-1);
            // Iterates a snapshot of maxExploreList, so changes to that list do not affect this
            // pass.
            List<PlatConfig> copyConfigs = new ArrayList<>(maxExploreList);
            for (PlatConfig platConfig : copyConfigs) {
                // isStartExplore is checked on each platform, so switching explore off stops the
                // remaining requests in this pass.
                if (platConfig == null || !isStartExplore()) continue;
                int adPlatId = platConfig.platId;
                AdAdapter tempAdapter = cacheBannerAdapters.get(adPlatId);
                if (tempAdapter != null && !tempAdapter.isReachMaxCacheTime()) {
                    // A fresh cached ad is kept, not re-requested, when it already meets
                    // lastShowExplorePrice or when a cheaper cached bidding or ADPLAT_ID ad
                    // exists.
                    if (tempAdapter.getAdPrice() >= lastShowExplorePrice || isCacheExistLowerPrice(tempAdapter.getAdPrice())) {
                        log(" startShowExploreLogic has cache platId " + tempAdapter.getAdPlatId() + " adPrice " + tempAdapter.getAdPrice() + " lastShowExplorePrice " + lastShowExplorePrice);
                        continue;
                    }
                }

                //本轮旋转已在请求直接重新请求下一个
                if (requestBannerPlatIdAdapters.containsKey(adPlatId)) {
                    log(" startShowExploreLogic requestBannerPlatIdAdapters requesting platId " + adPlatId);
                    continue;
                }

                // 加入照常管控，不符合条件，继续自请求
                // 如果请求受限，走自请求
                if (!canRequestWFBanner(platConfig)) {
                    log(" startShowExploreLogic 四类限制相关 platId " + adPlatId);
                    requestSelfExploreBanner(adPlatId, getSelfExploreIntervalTime(), 0d);
                    continue;
                }

                if (tempAdapter != null && !tempAdapter.canShowOrCacheLoad()) {
                    cacheBannerAdapters.remove(adPlatId);
                }

                // 请求广告
                Class<?> adapterClass = getAdapterClass(adPlatId);
                if (adapterClass == null) {
                    continue;
                }
                AdAdapter newAdapter = getDAUAdsAdapter(adapterClass, platConfig);

                AdAdapter baseAdapter = null;
                if (mShowAdapter != null) {
                    if (mShowAdapter.getAdPlatId() == adPlatId
                            || (newAdapter != null && newAdapter.hashCode() == mShowAdapter.hashCode())) {
                        baseAdapter = mShowAdapter;
                    } else {
                        baseAdapter = cacheBannerAdapters.get(adPlatId);
                    }
                } else {
                    baseAdapter = cacheBannerAdapters.get(adPlatId);
                }

                AdAdapter checkAdapter = checkLoadAdapter(baseAdapter, newAdapter);

                if (checkAdapter == null) {
                    continue;
                }
                int exploreRequestOutTime = getExploreRequestOutTime();
                checkAdapter.setReqOutTime(exploreRequestOutTime);
                requestBannerPlatIdAdapters.put(checkAdapter.getAdPlatId(), checkAdapter);

                // Every request in this pass asks the same price; for example lastShowExplorePrice
                // 0.5 with coefficient 0.1 gives 0.55.
                double explorePrice = lastShowExplorePrice * (1 + exploreCoefficient);
                checkAdapter.setExplorePrice(explorePrice);

                // Show type is always 1 here, unlike the serial path, which uses -1 for
                // floor-priced requests.
                checkAdapter.setShowType(1);
                // 移除该平台的延迟自请求任务
                removeExploreTask(adPlatId);

                log(" startShowExploreLogic reqOutTime " + exploreRequestOutTime + " explorePrice " + explorePrice + " showType " + checkAdapter.getShowType());

                if (checkAdapter.handle(0)) {
                    checkAdapter.setNumCount(0);
                } else {
                    log(" startShowExploreLogic request fail platId " + adPlatId);
                    requestBannerPlatIdAdapters.remove(checkAdapter.getAdPlatId());
                    requestSelfExploreBanner(adPlatId, getSelfExploreIntervalTime(), 0d);
                }
            }
        }

        @Override
        public void run() {
            // Without network or with explore off, nothing is requested and the serial marker is
            // cleared.
            if (com.jh.utils.TimeTaskManager.getInstance().isStopRequestWithNoNet() || !isStartExplore()) {
                log(" isStopRequestWithNoNet true isStartExplore " + isStartExplore());
                rotaExplorePlat.set(-1);
                return;
            }
            if (isStartSerialExploreLogic()) {
                startNoFloorExploreLogic();
            } else {
                startShowExploreLogic();
            }
        }

        /**
         * 获得默认数据
         */
        public void setDefault() {
            // Refreshed from maxExploreList so the serial chain can walk the whole current explore
            // list again.
            adPlatDistribConfigs = Collections.synchronizedList(new ArrayList<>(maxExploreList));
        }
    }

    /**
     * 获得下次请求自 explore banner 时间
     */
    protected long getSelfExploreIntervalTime() {
        long interval = NumberUtils.toLong(((AdConfig2)config).bidAdvanceTime, 10);
        return interval >= 0 ? interval : 10L;
    }

    /**
     * 配置内 waterfall 请求回调
     */
    protected void notifyWFReqCallBack(boolean autoRequest) {
        // true marks the in-config rotation finished; false runs the same task again on the
        // executor without setDefault, so the round continues with its remaining platforms.
        if (autoRequest) {
            setWfRotaRequestStatus(false, false);
        } else {
            bannerWFRequestUtil.execute(bannerWFRequestTask);
        }
    }

    /**
     * 配置外 waterfall 请求回调
     */
    protected void notifyOutWFReqCallBack(boolean autoRequest) {
        // Same contract as notifyWFReqCallBack, for the out-of-config rotation.
        if (autoRequest) {
            setWfRotaRequestStatus(true, false);
        } else {
            bannerWFRequestUtil.execute(bannerOutWFRequestTask);
        }
    }

    /**
     * 承接 下一次显式 explore banner 请求
     */
    protected void requestNextExploreBanner(double price) {
        log(" requestNextExploreBanner isStartExplore " + isStartExplore() + " price " + price + " rotaExplorePlat "+rotaExplorePlat);
        if (!isStartExplore()) {
            return;
        }
        // Unlike loadExploreBanner, this keeps the current platform list and passes the price
        // unchanged, so a serial chain continues from where it stopped.
        bannerWFRequestUtil.execute(new Runnable() {
            @Override
            public void run() {
                bannerExploreTask.setExploreBasePrice(price);
                bannerExploreTask.run();
            }
        });
    }

    /**
     * 自我请求 explore banner
     *
     * @param platId 自请求平台ID
     */
    protected void requestSelfExploreBanner(int platId, long delayTime, double explorePrice) {
        if (!isStartExplore()) {
            return;
        }
        // Cancels any earlier pending self-request for this platform, so each platform has at most
        // one waiting.
        removeExploreTask(platId);
        ScheduledFuture<?> future = bannerWFRequestUtil.schedule(new Runnable() {
            @Override
            public void run() {
                // The task removes its own map entry first, so a later requestSelfExploreBanner
                // for this platform is not blocked by a finished future.
                requestExploreTaskMap.remove(platId);
                if (com.jh.utils.TimeTaskManager.getInstance().isStopRequestWithNoNet()) {
                    return;
                }
                PlatConfig config = getExploreBannerConfig(platId);
                if (config == null) {
                    return;
                }
                AdAdapter tempAdapter = cacheBannerAdapters.get(platId);
                // A fresh cached ad is only re-requested when a target price above zero is given.
                if (tempAdapter != null && !tempAdapter.isReachMaxCacheTime() && explorePrice <= 0) {
                    return;
                }

                //加入照常管控，不符合条件，继续自请求
                if (!canRequestWFBanner(config)) {
                    return;
                }
                // 如果请求受限，走自请求
                if (tempAdapter != null && !tempAdapter.canShowOrCacheLoad()) {
                    cacheBannerAdapters.remove(platId);
                }

                // 请求广告
                Class adapterClass = getAdapterClass(platId);
                if (adapterClass == null) {
                    return;
                }
                AdAdapter newAdapter = getDAUAdsAdapter(adapterClass, config);
                AdAdapter baseAdapter = null;
                if (mShowAdapter != null) {
                    if (mShowAdapter.getAdPlatId() == platId || (newAdapter != null && newAdapter.hashCode() == mShowAdapter.hashCode())) {
                        baseAdapter = mShowAdapter;
                    } else {
                        baseAdapter = cacheBannerAdapters.get(platId);
                    }
                } else {
                    baseAdapter = cacheBannerAdapters.get(platId);
                }

                AdAdapter checkAdapter = checkLoadAdapter(baseAdapter, newAdapter);

                if (checkAdapter == null) {
                    return;
                }
                int exploreRequestOutTime = getExploreRequestOutTime();
                checkAdapter.setReqOutTime(exploreRequestOutTime);
                requestBannerPlatIdAdapters.put(checkAdapter.getAdPlatId(), checkAdapter);

                // Negative explore prices are sent as 0.
                checkAdapter.setExplorePrice(explorePrice > 0 ? explorePrice : 0);
                checkAdapter.setShowType(delayTime == 1 ? 0 : explorePrice > 0 ? 1 : -1);

                log(" requestSelfExploreBanner platId " + platId + " showType " + checkAdapter.getShowType() + " explorePrice " + explorePrice + " reqOutTime "+exploreRequestOutTime);

                if (checkAdapter.handle(0)) {
                    checkAdapter.setNumCount(0);
                } else {
                    requestBannerPlatIdAdapters.remove(checkAdapter.getAdPlatId());
                    log(" requestSelfExploreBanner 自请求失败 platId " + platId);
                    // A failed start schedules another self-request after the configured interval,
                    // at price 0.
                    requestSelfExploreBanner(platId, getSelfExploreIntervalTime(), 0d);
                }
            }
        }, delayTime * 1000, TimeUnit.MILLISECONDS);
        // The future is recorded only while pending, so a task that has already finished leaves no
        // map entry.
        if (future != null && !future.isDone()) {
            requestExploreTaskMap.put(platId, future);
            log(" requestSelfExploreBanner add request task " + platId +" delayTime "+delayTime);
        }
    }

    /**
     * 获取 adapter 旋转平台配置
     */
    private AdapterRotateInfo getAdpaterRotate(List<PlatConfig> platConfigs) {
        // Picks one config and turns it into adapter info; the picked config is removed from
        // platConfigs as a side effect.
        PlatConfig rotaPlatConfig = getRotaPlatConfig(platConfigs);
        return getPlatAdapterConfig(platConfigs, rotaPlatConfig);
    }

    /**
     * 获取 adapter 信息
     *
     * @param rotaPlatConfig 数据不空时，移除请求配置
     */
    private AdapterRotateInfo getPlatAdapterConfig(List<PlatConfig> platConfigs, PlatConfig rotaPlatConfig) {
        AdapterRotateInfo rotateInfo = null;
        if (rotaPlatConfig != null) {
            int platId = rotaPlatConfig.platId;
            Class<?> adpaterClass = getAdapterClass(platId);
            if (adpaterClass != null) {
                rotateInfo = new AdapterRotateInfo(adpaterClass, rotaPlatConfig);
                platConfigs.remove(rotaPlatConfig);
            } else {
                //版本不存在平台id
                platConfigs.remove(rotaPlatConfig);
                // A missing adapter class leads to picking again from the rest; with nothing left
                // the result is null.
                if (platConfigs.size() > 0) {
                    // 递归获取平台数据信息
                    rotateInfo = getAdpaterRotate(platConfigs);
                }
            }
        }

        return rotateInfo;
    }

    /**
     * 根据优先级 以及比例得到当前平台
     */
    private PlatConfig getRotaPlatConfig(List<PlatConfig> platConfigs) {
        PlatConfig currentPlatConfig = null;
        if (null == platConfigs || 0 == platConfigs.size()) {
            return currentPlatConfig;
        }
        // With one entry it is returned whatever its priority or percent.
        if (platConfigs.size() == 1) {
            return platConfigs.get(0);
        } else if (platConfigs.size() > 1) {
            int priority = platConfigs.get(0).priority;
            int totalPercent = 0;
            List<PlatConfig> priorityMapLists = new ArrayList<PlatConfig>();
            priorityMapLists.add(platConfigs.get(0));
            // 如果优先级相同则存入 list 并计算总 percent
            totalPercent = totalPercent + (new Double(platConfigs.get(0).percent * 100)).intValue();
            for (int i = 1; i < platConfigs.size(); i++) {
                int tempPriority = platConfigs.get(i).priority;
                // A lower priority value replaces the candidate list and restarts the total from
                // that config alone.
                if (tempPriority < priority) {
                    priority = tempPriority;
                    priorityMapLists.clear();
                    priorityMapLists.add(platConfigs.get(i));
                    totalPercent = (new Double(platConfigs.get(i).percent * 100)).intValue();

                } else if (tempPriority == priority) {
                    priorityMapLists.add(platConfigs.get(i));
                    totalPercent = totalPercent
                            + (new Double(platConfigs.get(i).percent * 100)).intValue();
                }
            }
            // A zero total across several candidates cannot be drawn from, since nextInt needs a
            // positive bound, so the first candidate is used.
            if (priorityMapLists.size() == 1 || (priorityMapLists.size() > 1 && totalPercent <= 0)) {
                currentPlatConfig = priorityMapLists.get(0);
            } else if (priorityMapLists.size() > 1) {// 如果优先级相同并且个数>1
                Random rand = new Random();
                int mRandom = rand.nextInt(totalPercent);
                // 取出这个平台
                for (int i = 0, startPer = 0; i < priorityMapLists.size(); i++) {
                    PlatConfig platConfig = priorityMapLists.get(i);
                    int per = new Double(platConfig.percent * 100).intValue();
                    startPer = startPer + per;
                    if (mRandom < startPer) {
                        currentPlatConfig = platConfig;
                        break;
                    }
                }
            }
            // The candidate list is local, so clearing it does not affect the chosen config.
            priorityMapLists.clear();
        }
        return currentPlatConfig;
    }

    /**
     * Asks AdPlatManager whether this platform's request interval for the banner slot has passed,
     * passing reqInter truncated to int.
     */
    public boolean canBannerReqInter(PlatConfig platConfig,String adzId){
        AdPlatManager manager = AdPlatManager.getInstance();
        return manager.canReqInterAd(platConfig.platId, AdapterRegistry.BANNER,adzId, (int) platConfig.reqInter);
    }

    /**
     * waterfall banner 广告平台旋转请求任务 end
     */

    /**
     * 请求广告平台是否满足照常管控
     */
    private boolean canRequestWFBanner(PlatConfig platConfig) {
        int platId = platConfig.platId;
        // api 广告请求限制
        if (!canRequestApiAds(platId, config, null)) {
            return false;
        }

        //如果广告在请求过程中直接跳过
        if (requestBannerPlatIdAdapters.containsKey(platId)) {
            return false;
        }

        // Blocks requesting the same real platform as a non-bidding, non-reusable ad still within
        // its refresh time.
        if (isSkipShowWfAdapter(platConfig)) {
            return false;
        }

        //请求间隔限制
        if (!canBannerReqInter(platConfig,config.adzId)) {
            return false;
        }

        //请求次数上限
        if (!ReqLimitManager.getInstance().canReqMaxNum(config, platConfig.timesLimit, platId)) {
            return false;
        }

        //跳过轮次计数
        Integer skipNum = requestSkipCount.get(platId);
        if (skipNum != null && skipNum > 0) {
            skipNum = Math.max(0, skipNum - 1);
            requestSkipCount.put(platId, skipNum);
            return false;
        }

        return true;
    }

    /**
     * 检查是否跳过展示请求 - show adapter
     */
    private boolean isSkipShowWfAdapter(PlatConfig platConfig) {
        boolean canLoad = false;
        AdAdapter showAdapter = mShowAdapter;
        if (showAdapter == null) {
            canLoad = false;
        } else {
            if (showAdapter.isBidding() || showAdapter.canShowOrCacheLoad()) {
                canLoad = false;
            } else {
                int showRealPlatId = MaxBannerUtils.getRealPlatId(showAdapter.getAdPlatId());
                int adapRealPlatId = MaxBannerUtils.getRealPlatId(platConfig.platId);
                if (showRealPlatId == adapRealPlatId) {
                    long currentTime = System.currentTimeMillis();
                    long showTime = showAdapter.getShowBannerTime();
                    if (currentTime - showTime < getRefreshTime(showAdapter)) {
                        canLoad = true;
                    } else {
                        canLoad = false;
                    }
                } else {
                    canLoad = false;
                }
            }
        }
        if (canLoad) {
            //正在展示同一真实平台的 waterfall 广告且未到刷新时间时跳过
            return true;
        } else {
            return false;
        }
    }

    /**
     * 当前正在请求的广告数量
     */
    @Override
    public int getRequestAdsCount() {
        return requestBannerPlatIdAdapters.size();
    }

    /**
     * 回调 banner 请求错误信息
     */
    protected abstract void notifyReceiveAdFailed(String errorMsg);

    /**
     * Default null; passed to switchRootView on every show.
     */
    protected View getBannerRootView() {
        return null;
    }

    /**
     * 设置全部请求失败次数
     */
    protected void setAllRequestFailCount(long failCount) {
        allRequestFailCount = failCount;
    }

    protected void setBannerRequestStatus(BannerRequestStatus requestType) {
        bannerRequestStatus = requestType;
    }

    /**
     * 设置配置内/外 waterfall 旋转请求状态
     */
    private void setWfRotaRequestStatus(boolean isOut, boolean status) {
        if (isOut) {
            isOutWFBannerRequesting = status;
        } else {
            isWFBannerRequesting = status;
        }
    }

    //启动 bid 请求
    public void startRequestBid() {
        setBidConfig();
        setRequestBid();
    }

    /**
     * 当前banner请求机制是否全部结束 - bid / waterfall
     */
    private boolean isBannerRotationRequestEnd() {
        // True only when the in-config waterfall, out-of-config waterfall and bid paths are all
        // idle.
        return !isWFBannerRequesting && !isBidBannerRequesting && !isOutWFBannerRequesting;
    }

    /**
     * 请求以及加载广告列表是否为空
     */
    private boolean isRequestAndLoadBannerEmpty() {
        // Stays true only when every cached adapter is offline, or the cache is empty.
        boolean isCacheEmpty = true;
        //缓存中是否存在非离线广告
        Iterator<AdAdapter> iterator = cacheBannerAdapters.values().iterator();
        while (iterator.hasNext()) {
            AdAdapter adapter = iterator.next();
            PlatConfig adPlatConfig = adapter.getAdPlatConfig();
            if (!isOfflineAdPlatDistribConfig(adPlatConfig)) {
                isCacheEmpty = false;
                break;
            }
        }
        // Key lists are copied so ADPLAT_ID entries can be dropped without touching the shared
        // maps.
        List<Integer> copyLoadIds = new ArrayList<>(cacheBannerAdapters.keySet());
        if (isStartExplore() && !copyLoadIds.isEmpty()) {
            Iterator<Integer> iterator2 = copyLoadIds.iterator();
            while (iterator2.hasNext()) {
                Integer platId = iterator2.next();
                if (platId == null) continue;
                boolean isMaxPlat = AdPlatManager.getInstance().getRealPlatId(platId) == MaxBannerAdapter.ADPLAT_ID;
                if (!isMaxPlat) continue;
                iterator2.remove();
            }
        }

        List<Integer> copyRequestIds = new ArrayList<>(requestBannerPlatIdAdapters.keySet());
        if (isStartExplore() && !copyRequestIds.isEmpty()) {
            Iterator<Integer> iterator3 = copyRequestIds.iterator();
            while (iterator3.hasNext()) {
                Integer platId = iterator3.next();
                if (platId == null) continue;
                boolean isMaxPlat = AdPlatManager.getInstance().getRealPlatId(platId) == MaxBannerAdapter.ADPLAT_ID;
                if (!isMaxPlat) continue;
                iterator3.remove();
            }
        }
        // Not empty when a counted request is running, or when counted cache entries exist and at
        // least one cached adapter is not offline.
        return !(!copyRequestIds.isEmpty() || (!copyLoadIds.isEmpty() && !isCacheEmpty));
    }

    /**
     * 检查 waterfall、bid 是否全部请求加载失败
     */
    @Override
    protected void checkBannerAllRequestFail() {
        if (hasPostLoadRunnable) {
            return;
        }

        //不为空直接 return
        if (!isBannerRotationRequestEnd() || !isRequestAndLoadBannerEmpty()) {
            return;
        }
        long failIndex = allRequestFailCount;
        failIndex = failIndex + 1;
        allRequestFailCount = failIndex;
        // Delay doubles per consecutive failure: count 1 gives 2000 ms, 2 gives 4000 ms, 3 gives
        // 8000 ms.
        long delayTime = (long) (Math.pow(2, failIndex) * 1000);
        putBannerAllRequestFailLoadRunnable(delayTime);
    }

    /**
     * 重启 请求机制
     */
    private void putBannerAllRequestFailLoadRunnable(long loadDelayTime) {
        // The flag is set before posting so a check running during the wait sees it.
        hasPostLoadRunnable = true;
        mHandler.postDelayed(LoadRunnable, loadDelayTime);
    }

    /**
     * 处于等待展示状态时立即展示缓存 banner
     */
    protected void checkNeedShowBanner() {
        // Only acts when an earlier show found nothing; it cancels the pending refresh and tries
        // again at once.
        if (bannerRequestStatus == BannerRequestStatus.SHOW) {
            removeShowCacheBannerRunnable();
            showCacheBanner();
        }
    }

    protected boolean checkNoExplorePlat(int platId) {
        // False only when explore is on and the platform's real id is MaxBannerAdapter.ADPLAT_ID.
        return !(isStartExplore() && AdPlatManager.getInstance().getRealPlatId(platId) == MaxBannerAdapter.ADPLAT_ID);
    }

    public void close() {
        // Clears a waiting show and cancels pending refresh runnables; executor tasks and
        // LoadRunnable are not touched here.
        setBannerRequestStatus(BannerRequestStatus.LOAD);
        removeShowCacheBannerRunnable();
    }

    // 显示最佳缓存广告
    protected void showCacheBanner() {

        setBannerRequestStatus(BannerRequestStatus.SHOW);
        // 上报缓存次数
        reportRotaRequestAd();
        // 如果缓存池里面为空直接上报广告失败
        if (cacheBannerAdapters.isEmpty()) {
            reportRotaRequestAdFail(System.currentTimeMillis());
            return;
        }

        // 打印所有 ecpm
        printPriceList(cacheBannerAdapters);

        // 获取最优价格
        HashMap<Integer, AdAdapter> tempAdapters = new HashMap<>();
        // tempAdapters is filled by getTryShowBestPriceCacheBanner and then used for second-price
        // calculation.
        AdAdapter bannerShowAdapter = getTryShowBestPriceCacheBanner(tempAdapters);
        // With network and banner_api_offline_control set to "1", an offline pick is dropped and a
        // reload is scheduled instead.
        if (bannerShowAdapter != null && isOfflineAdPlatDistribConfig(bannerShowAdapter.getAdPlatConfig()) && TimeTaskManager.getInstance().getNetStatus() && isBannerOfflineControl()) {
            //有网且开启离线控制时不展示离线广告
            bannerShowAdapter = null;
            putBannerShowLoadRunnable();
        }
        // 失败
        if (bannerShowAdapter == null) {
            reportRotaRequestAdFail(System.currentTimeMillis());
            return;
        }
        // 设置成功
        setSelectBannerShowAdapter(bannerShowAdapter);
        // Status returns to LOAD only after a successful pick.
        setBannerRequestStatus(BannerRequestStatus.LOAD);
        // 移除当前
        cacheBannerAdapters.remove(bannerShowAdapter.getAdPlatId());
        reportRotaRequestAdSuccess();
        if (bannerShowAdapter.isBidding()) {
            bannerShowAdapter.notifyBidPriceHeigh();
        }
        bannerShowAdapter.switchRootView(getBannerRootView());
        // Runs after the removal above, so the cache scan inside does not see the shown adapter.
        setShowAdapterSecondPrice(bannerShowAdapter, tempAdapters);

        // banner api 次数信息累计
        checkApiParameter(bannerShowAdapter);

        // 开始显示
        putBannerShowExploreRunnable(bannerShowAdapter.getAdPrice());
        bannerShowAdapter.startShowAd();
        // The next waterfall round is queued on every successful show.
        putBannerShowLoadRunnable();
        //Admob 延迟设置刷新
        if (MaxBannerUtils.isAdmobBannerRealPlatId(bannerShowAdapter.getAdPlatId())) {
            // For isAdmobBannerRealPlatId platforms the refresh is scheduled in two steps; the
            // total delay still equals getRefreshTime.
            delayPutRefreshBannerRunnable(bannerShowAdapter);
        } else {
            // 启用刷新广告逻辑
            long refreshTime = getRefreshTime(bannerShowAdapter);
            putRefreshBannerRunnable(refreshTime);
        }
    }

    /**
     * 统计 api 广告展示次数，并按配置移除缓存中的 api 广告
     */
    private void checkApiParameter(@NonNull AdAdapter adapter) {

        showPrice = adapter.getAdPrice();
        if (AdPlatManager.getInstance().isApiAdsPlat(adapter.getAdPlatId())) {
            nonApiShowCount = 0;
        } else {
            if (nonApiShowCount >= 0) {
                nonApiShowCount = nonApiShowCount + 1;
            }
        }

        // Defaults of -1 disable the removal below; a positive value in either parameter removes
        // every cached API-platform adapter.
        int inValue = NumberUtils.toInt(config.customParams.get("api_show_interval"), -1);
        double mulValue = NumberUtils.toDouble(config.customParams.get("api_show_multiple"), -1);

        if (inValue > 0 || mulValue > 0) {
            Iterator<Map.Entry<Integer, AdAdapter>> iterator = cacheBannerAdapters.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, AdAdapter> entry = iterator.next();
                Integer platId = entry.getKey();
                AdAdapter checkAdapter = entry.getValue();
                if (!AdPlatManager.getInstance().isApiAdsPlat(checkAdapter.getAdPlatId())) continue;
                // Two-argument remove deletes the entry only if it still maps to this adapter, so
                // a replacement stored meanwhile is kept.
                boolean isMove = cacheBannerAdapters.remove(platId, checkAdapter);
                if (isMove)
                    log(" 移除缓存 ： " + checkAdapter.getAdPlatId());
            }
        }
    }

    // 设置 showAdapter 第二次价格
    public void setShowAdapterSecondPrice(AdAdapter showAdapter, @NonNull HashMap<Integer, AdAdapter> tempAdapters) {
        if (showAdapter == null) {
            tempAdapters.clear();
            return;
        }
        // Any value other than 1, missing gives 1, zeroes both second prices.
        long maxbid_report = NumberUtils.toLong(config.customParams.get("maxbid_report"), 1);
        if (maxbid_report != 1) {
            showAdapter.setMaxSecondPrice(0);
            showAdapter.setMaxSecondPriceBackUp(0);
            tempAdapters.clear();
            return;
        }

        double jhSecondBidPrice = 0.0;
        double jhSecondBidPriceBackUp = 0.0;
        double maxSecondPrice = 0.0;
        double maxSecondPriceBackUp = 0.0;

        // Copy combines the show-time candidates with the current cache; cache entries overwrite
        // candidates with the same platId.
        HashMap<Integer, AdAdapter> copyAdapters = new HashMap<>(tempAdapters);
        copyAdapters.putAll(cacheBannerAdapters);

        int showPlatId = showAdapter.getAdPlatId();
        int showPriceDistributId = showAdapter.getPriceAdzPlat();
        // For a Max id show adapter its own stored second prices are the starting point; for other
        // adapters it is 0.
        if (AdPlatManager.getInstance().isMaxId(showPlatId)) {
            jhSecondBidPrice = showAdapter.second_max_bid_price;
            jhSecondBidPriceBackUp = showAdapter.second_max_bid_price_backup;
        }

        maxSecondPrice = getLoadSecondPrice(false, showPriceDistributId, showPlatId, copyAdapters);
        maxSecondPriceBackUp = getLoadSecondPrice(true, showPriceDistributId, showPlatId, copyAdapters);

        log(" tempAdapters " + copyAdapters + " showPlatJhSecondBidPrice " + jhSecondBidPrice + " showPlatJhSecondBidPriceBackUp " + jhSecondBidPriceBackUp);

        // The final value is the larger of the adapter's own second price and the best loaded
        // competitor; for example 0.8 and 1.1 give 1.1.
        jhSecondBidPrice = Math.max(jhSecondBidPrice, maxSecondPrice);
        jhSecondBidPriceBackUp = Math.max(jhSecondBidPriceBackUp, maxSecondPriceBackUp);

        showAdapter.setMaxSecondPrice(jhSecondBidPrice);
        showAdapter.setMaxSecondPriceBackUp(jhSecondBidPriceBackUp);

        copyAdapters.clear();
        tempAdapters.clear();
        log("setShowAdapterSecondPrice maxSecondPrice " + jhSecondBidPrice + " maxSecondPriceBackUp " + jhSecondBidPriceBackUp);
    }

    //下次请求刷新时延最大与配置时长差两秒（admob）
    private void delayPutRefreshBannerRunnable(AdAdapter adapter) {
        if (delayPutRefreshBannerRunnable != null) {
            mHandler.removeCallbacks(delayPutRefreshBannerRunnable);
        }
        delayPutRefreshBannerRunnable = new Runnable() {
            @Override
            public void run() {
                // For example a refresh time of 30000 ms gives 28000 ms here, after the 2000 ms
                // already waited.
                long loadDelayTime = getRefreshTime(adapter) - ADMOB_DELAY_LAUNCH_SHOW_TIME;
                putRefreshBannerRunnable(loadDelayTime);
            }
        };
        mHandler.postDelayed(delayPutRefreshBannerRunnable, ADMOB_DELAY_LAUNCH_SHOW_TIME);
    }

    // 启动刷新广告
    private void putRefreshBannerRunnable(long loadDelayTime) {
        // Removes any pending refresh before posting, so only one showCacheBannerRunnable is
        // queued.
        removeShowCacheBannerRunnable();
        mHandler.postDelayed(showCacheBannerRunnable, loadDelayTime);
    }

    /**
     * 开启当前成功 banner 的探索
     *
     * @param price depend on current price
     */
    private void putBannerShowExploreRunnable(double price) {
        if (!isStartExplore()) {
            return;
        }
        // A non-positive shown price falls back to lastShowExplorePrice when that is positive, and
        // otherwise stays unchanged.
        price = price > 0 ? price : lastShowExplorePrice > 0 ? lastShowExplorePrice : price;
        // Cancels the previous pending explore without interrupting one that is already running.
        if (lastCacheBannerShowTask != null && !lastCacheBannerShowTask.isDone()) {
            log(" putBannerShowExploreRunnable lastCacheBannerShowTask isCancelled " + lastCacheBannerShowTask.cancel(false));
        }

        final double basePrice = price;
        lastCacheBannerShowTask = bannerWFRequestUtil.schedule(new Runnable() {
            @Override
            public void run() {
                // lastShowExplorePrice is updated only when the delayed task runs, not when it is
                // scheduled.
                lastShowExplorePrice = basePrice;
                loadExploreBanner(lastShowExplorePrice,0);
            }
        }, SHOW_LOAD_DELAY_TIME, TimeUnit.MILLISECONDS);
    }

    /**
     * 启动从缓存池里面取最大值成功或失败后再次启动加载广告逻辑
     */
    private void putBannerShowLoadRunnable() {
        // Removes any earlier LoadRunnable first, so repeated shows keep a single restart 3000 ms
        // away.
        mHandler.removeCallbacks(LoadRunnable);
        hasPostLoadRunnable = true;
        mHandler.postDelayed(LoadRunnable, SHOW_LOAD_DELAY_TIME);
    }

    // 清除缓存循环队列
    private void removeShowCacheBannerRunnable() {
        log("removeShowCacheBannerRunnable");
        // Both steps of the two-step refresh are cancelled, as well as the direct refresh.
        if (delayPutRefreshBannerRunnable != null) {
            mHandler.removeCallbacks(delayPutRefreshBannerRunnable);
        }
        mHandler.removeCallbacks(showCacheBannerRunnable);
    }

    /**
     * 移除 explore 延迟自请求任务
     */
    private void removeExploreTask(int platId) {
        // Removing before cancelling leaves no entry for the platform, whether the task was
        // pending or already finished.
        ScheduledFuture<?> lastDelayTask = requestExploreTaskMap.remove(platId);
        if (lastDelayTask == null || lastDelayTask.isDone()) {
            return;
        }
        log(" cancelLastDelayTask " + lastDelayTask.cancel(false) + " platId " + platId);
    }

    /**
     * 从加载池取第二价格
     * 如果强插控制，只取 max banner 平台的价格
     *
     * @param isBackUp         是否取备份价格
     * @param showPriceAdzPlat 当前展示广告的 priceAdzPlat
     * @param tempAdapters     当前待检测的缓存池/请求池广告
     */
    private double getLoadSecondPrice(boolean isBackUp, int showPriceAdzPlat, int showPlatId, HashMap<Integer, AdAdapter> tempAdapters) {
        double loadMaxPrice = 0;
        int mShowAdapterPriceAdzPlat = showPriceAdzPlat;
        // Forced filtering applies only when force_show_undertake_max_banner is set and the shown
        // platform is a max banner one.
        boolean isForceInterBanner = force_show_undertake_max_banner && MaxBannerUtils.isMaxBannerRealPlatId(showPlatId);
        for (AdAdapter adapter : tempAdapters.values()) {
            if (adapter == null) {
                log("getLoadSecondPrice continue adapter null ");
                continue;
            }
            // Adapters with a zero or negative price never contribute, in either mode.
            if (adapter.getAdPrice() <= 0) {
                log("getLoadSecondPrice continue adapter null ");
                continue;
            }
            if (isForceInterBanner) {
                boolean isValidPlatId = MaxBannerUtils.isMaxBannerRealPlatId(adapter.getAdPlatId());
                if (!isValidPlatId) {
                    log("getLoadSecondPrice continue adapter isValidPlatId " + isValidPlatId + " ");
                    continue;
                }
            }
            double tempValue = adapter.getAdPrice();
            if (isBackUp) {//max获取备份价格
                if (adapter.getPriceAdzPlat() != mShowAdapterPriceAdzPlat) {
                    loadMaxPrice = Math.max(loadMaxPrice, adapter.getAdPrice());
                } else {
                    if (adapter.isMaxPlat()) {
                        double maxTempSecond = Math.max(loadMaxPrice, adapter.second_max_bid_price_backup);
                        loadMaxPrice = maxTempSecond;
                    }
                }
            } else {
                loadMaxPrice = Math.max(loadMaxPrice, tempValue);
            }
        }
        return loadMaxPrice;
    }

    // ---------- 内联类定义
    class AdapterRotateInfo {
        Class<?> adapterClass;
        PlatConfig platConfig;

        public AdapterRotateInfo(Class<?> adapterClass, PlatConfig platConfig) {
            this.adapterClass = adapterClass;
            this.platConfig = platConfig;
        }

        public PlatConfig getAdPlatConfig() {
            return platConfig;
        }

        public Class<?> getAdpaterClass() {
            return adapterClass;
        }

        public void setAdPlatConfig(PlatConfig adPlatConfig) {
            this.platConfig = adPlatConfig;
        }

        public void setAdpaterClass(Class<?> adapterClass) {
            this.adapterClass = adapterClass;
        }
    }

    /**
     * The overloaded equals compares ordinals.
     */
    enum BannerRequestStatus {
        LOAD,
        SHOW;

        public boolean equals(BannerRequestStatus eventId) {
            return this.ordinal() == eventId.ordinal();
        }
    }

    private boolean isBannerOfflineControl(){
        // Only the exact string "1" enables offline control; a missing or empty value disables it.
        String isBannerOfflineControl = config.customParams.get("banner_api_offline_control");
        return !TextUtils.isEmpty(isBannerOfflineControl) && isBannerOfflineControl.equals("1");
    }

    private void log(String msg) {
    }

    private void printPriceList(ConcurrentHashMap<Integer, AdAdapter> cacheBannerAdapters) {
        // The price summary is built only when DevLog.debugEnabled is true.
        if (!DevLog.debugEnabled) return;
        StringBuilder result = new StringBuilder();
        Iterator<AdAdapter> iterator = cacheBannerAdapters.values().iterator();
        while (iterator.hasNext()) {
            AdAdapter ada = iterator.next();
            if (ada == null) {
                continue;
            }

            // Max-platform adapters with a result list print each non-null entry map; the others
            // print platId=price.
            if (ada.isMaxPlat()) {
                List<HashMap<String, Object>> paramsList = ada.getMaxPriceSuccessPlat();
                if (paramsList == null) {
                    result.append(ada.getAdPlatId()).append("=").append(ada.getAdPrice()).append(" ");
                } else {
                    StringBuilder sb = new StringBuilder();
                    Iterator<HashMap<String, Object>> it = paramsList.iterator();
                    while (it.hasNext()) {
                        HashMap<String, Object> map = it.next();
                        if (map == null) continue;
                        sb.append(map).append(" ");
                    }
                    result.append("\n").append(ada.getAdPlatId()).append("==").append(sb).append("\n");
                }
            } else {
                result.append(ada.getAdPlatId()).append("=").append(ada.getAdPrice()).append(" ");
            }
        }

        log(" price " + result);
    }
}
