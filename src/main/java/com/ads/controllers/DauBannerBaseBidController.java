/*
 * Runs banner ad bidding rounds and picks the cached banner to show. setRequestBid builds one
 * adapter per bid config and sorts it into a group by bid type. It then schedules the groups on a
 * timer pool: C2S adapters that request and load come first, and the C2S, BKS and S2S groups
 * follow. Remote auction callbacks compare each price with the others and with the best cached
 * banner, then load the winners on a 500 ms staircase. requestBannerPlatIdAdapters (requests in
 * flight), cacheBannerAdapters (loaded banners) and the per-platform fail and skip counters are
 * shared by every path. setBidConfig must run before setRequestBid, because bidConfigs stays null
 * until it does.
 */
package com.ads.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import bidding.BidRequest;
import bidding.BidResult;

import com.common.common.utils.NumberUtils;
import com.common.common.workmanager.TaskScheduler;
import com.ads.adapters.AdAdapter;
import com.ads.adapters.BannerAdapterBase;
import com.ads.adapters.MaxBannerAdapter;
import com.jh.biddingkit.remote.RemoteBidAction;
import com.jh.biddingkit.remote.RemoteBidCallback;
import com.jh.utils.AdPlatManager;
import com.jh.utils.MaxBannerUtils;
import com.jh.utils.TimeTaskManager;
import com.utils.AdsBidType;

import gson.config.bean.local.EcpmBanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DauBannerBaseBidController extends BaseBidController {
    protected final String TAG = "DAUBannerBaseBidController ";
    /**
     * Step added per winning adapter in a remote auction callback, so loads start at 0, 500, 1000
     * ms and so on instead of all at once.
     */
    private final int GRADIENT_INTERVAL_TIME = 500;//毫秒--实时竞价网络请求时间间隔
    //广告接入层 请求，展示，事件回调线程池
    private ScheduledExecutorService timeThreadPool = TaskScheduler.createScheduledExecutor("ad-gpBid-banner");
    /**
     * Platform ids with a bid request in flight. canRequestBidBanner refuses any id found here.
     * Entries are removed when a bid is lost or comes back without a price.
     */
    protected ConcurrentHashMap<Integer, AdAdapter> requestBannerPlatIdAdapters = new ConcurrentHashMap<>();
    /**
     * Loaded banners keyed by platform id. They supply the best cached price and the show choice,
     * and are removed when they expire, re-bid or are outbid.
     */
    protected ConcurrentHashMap<Integer, AdAdapter> cacheBannerAdapters = new ConcurrentHashMap<>();
    //平台的adapter
    protected ConcurrentHashMap<Integer, AdAdapter> mPlatIdAdapters = new ConcurrentHashMap<>();
    //平台的adapter
    protected ConcurrentHashMap<Integer, AdAdapter> mNewPlatIdAdapters = new ConcurrentHashMap<>();

    /**
     * Consecutive request failures per platform. recordBannerRequestResult resets the count to 0
     * on any success.
     */
    protected ConcurrentHashMap<Integer, Integer> consecutiveRequestFailCount = new ConcurrentHashMap<>();

    /**
     * Rounds still to skip per platform. canRequestBidBanner takes one off each time it refuses a
     * platform for this reason.
     */
    protected ConcurrentHashMap<Integer, Integer> requestSkipCount = new ConcurrentHashMap<>();
    //平台探索层
    protected CopyOnWriteArrayList<config.PlatConfig> maxExploreList = new CopyOnWriteArrayList<>();

    // 两次请求的间隔时间，单位毫秒
    protected int undertake_banner_request_interval = 0;

    // 连续请求失败达到此次数后开始跳过请求
    protected int request_banner_fail_interval_count = 0;
    //是否优先展示缓存中的MAX banner
    protected boolean force_show_undertake_max_banner = false;
    //1: 每次都创建新的MAX banner adapter
    protected boolean new_max_banner_object = false;

    /**
     * Set only by setBidConfig. While it is null or empty, isNoBidConfig is true and every round
     * ends at once.
     */
    private List<config.BidPlatConfig> bidConfigs = null;
    protected Handler mHandler = null;
    /**
     * False from the start of a BKS auction until its callback returns. While false, a new BKS
     * group is cleared without sending requests, so only one BKS auction is pending at a time.
     */
    private boolean isBKSBack = true;

    /**
     * Same single-pending guard as isBKSBack, for S2S auctions.
     */
    private boolean isS2SBack = true;

    protected volatile boolean isBidBannerRequesting = false;//是否正在请求bid

    /**
     * Bid timeout in seconds. It goes to RemoteBidAction as is and to adapters after conversion to
     * milliseconds.
     */
    protected double mBidRequestOutTime = 10;//s
    //banner 平台探索
    protected double exploreCoefficient = 0;//平台探索系数
    protected boolean continueExplore;
    protected volatile double exploreFloor = -1;//探索底价
    protected volatile double lastShowExplorePrice = -1;//当前展示平台价格与底价比较
    /**
     * Holds -1 whenever exploration is off. upDateOnlineParameterConfig resets it when
     * exploreCoefficient is not positive.
     */
    protected final AtomicInteger rotaExplorePlat = new AtomicInteger(-1);//连续轮询探索平台

    @Override
    public void init(Context context) {
        mHandler = new Handler(Looper.getMainLooper());
        super.init(context);
        // Runs after super.init, so it reads whatever config that call leaves. If config is still
        // null, every parameter takes its default.
        upDateOnlineParameterConfig();
    }

    /**
     * Returns null in this class. getDAUAdsAdapter passes the null through, and
     * setBidRequestConfig then skips that bid config.
     */
    public AdAdapter newDAUAdsdapter(Class<?> adapterClass, config.PlatConfig platConfig) {
        return null;
    }

    @Override
    public void reSetConfig(config.AdzConfig config) {
        super.reSetConfig(config);
        upDateOnlineParameterConfig();
    }

    /**
     * Re-reads tuning values from config.customParams. For example,
     * undertake_banner_request_interval "3" becomes 3000 ms, a negative value becomes 0, and the
     * flags are on only for the exact string "1". With no config, every value returns to its
     * default and coefficient stays 0.
     */
    protected void upDateOnlineParameterConfig() {
        double coefficient = 0D;
        if (config == null) {
            undertake_banner_request_interval = 0;
            request_banner_fail_interval_count = 0;
            force_show_undertake_max_banner = false;
            new_max_banner_object = false;
            continueExplore = false;
            exploreFloor = -1;
        } else {
            undertake_banner_request_interval = NumberUtils.toInt(config.customParams.get("undertake_banner_request_interval"), 0);
            undertake_banner_request_interval = undertake_banner_request_interval * 1_000;
            if (undertake_banner_request_interval < 0) {
                undertake_banner_request_interval = 0;
            }
            request_banner_fail_interval_count = NumberUtils.toInt(config.customParams.get("request_banner_fail_interval_count"), 0);
            if (request_banner_fail_interval_count < 0) {
                request_banner_fail_interval_count = 0;
            }
            force_show_undertake_max_banner = TextUtils.equals(config.customParams.get("force_show_undertake_max_banner"), "1");
            new_max_banner_object = TextUtils.equals(config.customParams.get("new_max_banner_object"), "1");
            coefficient = NumberUtils.toDouble(config.customParams.get("set_fixed_price"), 0D);
            continueExplore = TextUtils.equals(config.customParams.get("continue_explore"), "1");
            exploreFloor = NumberUtils.toDouble(config.customParams.get("explore_floor"), -1);
        }
        // coefficient can only be positive when config is non-null, so the config lists below are
        // read only in that case.
        if (coefficient > 0) {
            //过滤max平台出来，不走原来探索逻辑，改为新的逻辑
            List<config.PlatConfig> list = new ArrayList<>();
            // Iterator.remove pulls every entry whose real platform id is MAX out of the shared
            // config lists while scanning them, so the normal distribution lists no longer contain
            // those entries.
            for (Iterator<config.PlatConfig> it = config.adPlatDistribConfigs.iterator(); it.hasNext(); ) {
                config.PlatConfig removeConfig = it.next();
                if (removeConfig != null && AdPlatManager.getInstance().getRealPlatId(removeConfig.platId) == MaxBannerAdapter.ADPLAT_ID) {
                    it.remove();
                    list.add(removeConfig);
                }
            }
            for (Iterator<config.PlatConfig> it = config.outAdPlatDistribConfigs.iterator(); it.hasNext(); ) {
                config.PlatConfig removeConfig = it.next();
                if (removeConfig != null && AdPlatManager.getInstance().getRealPlatId(removeConfig.platId) == MaxBannerAdapter.ADPLAT_ID) {
                    it.remove();
                    list.add(removeConfig);
                }
            }
            //新的max探索列表
            maxExploreList.clear();
            // Exploration stays off when no MAX entry was found, even though set_fixed_price was
            // positive.
            if (list.isEmpty()) {
                coefficient = 0D;
            } else {
                maxExploreList.addAll(list);
            }
        } else {
            maxExploreList.clear();
        }
        exploreCoefficient = coefficient;
        // The rotation index is reset whenever exploration ends up off, so a later start begins
        // fresh.
        if(!isStartExplore()){
            rotaExplorePlat.set(-1);
        }
    }

    /**
     * Copies the timeout and bid platform list from config. If config is null, the previous values
     * are kept.
     */
    public void setBidConfig() {
        if (config != null) {
            mBidRequestOutTime = config.bidTimeOut;
            bidConfigs = config.bidPlatVirIds;
        }
    }

    /**
     * 判断是否没有bid配置
     */
    public boolean isNoBidConfig() {
        return config == null || bidConfigs == null || bidConfigs.isEmpty();
    }

    //请求bid adapter
    public void setRequestBid() {
        // Rounds never overlap. The flag is set before the network and config checks, and
        // bidRequestFinish clears it on every exit path.
        if (isBidBannerRequesting) {
            return;
        }
        setBidBannerRequesting(true);
        // With no network, the round ends at once and still reaches checkBannerAllRequestFail
        // through bidRequestFinish.
        if (TimeTaskManager.getInstance().isStopRequestWithNoNet()) {
            //断网了，停止请求广告
            bidRequestFinish();
            return;
        }
        if (isNoBidConfig()) {
            bidRequestFinish();
            return;
        }
        startRequestBannerBid();
        reportBidderRequest();
    }

    protected void setBidBannerRequesting(boolean bidInterstitialRequesting) {
        isBidBannerRequesting = bidInterstitialRequesting;
    }

    /**
     * 结束bid请求
     */
    private void bidRequestFinish() {
        setBidBannerRequesting(false);
        // Runs at the end of every round, including the early exits. It is empty in this class.
        checkBannerAllRequestFail();
    }

    //启动所有类型广告的请求和结果回调处理
    private void startRequestBannerBid() {
        //----bid广告----
        //BKS 竞价
        ConcurrentHashMap<Integer, AdAdapter> bksAdapters = new ConcurrentHashMap<>();
        //服务端竞价
        ConcurrentHashMap<Integer, AdAdapter> s2sAdapters = new ConcurrentHashMap<>();
        //单C 请求并发送load，用接口的
        ConcurrentHashMap<Integer, AdAdapter> c2sLoadAdapters = new ConcurrentHashMap<>();
        //单C 仅请求，需要自己请求一次load
        ConcurrentHashMap<Integer, AdAdapter> c2sAdapters = new ConcurrentHashMap<>();
        //--创建bid广告---
        setBidRequestConfig(bksAdapters, s2sAdapters, c2sLoadAdapters, c2sAdapters);
        // Timing example: with a 3000 ms interval, C2S request-and-load adapters start at 5000 ms
        // and the other groups at 7000 ms. Without request-and-load adapters, the other groups
        // start at 5000 ms.
        boolean isFirstC2SLoadAdapter = !c2sLoadAdapters.isEmpty();
        boolean isFirstOtherAdapter = !(bksAdapters.isEmpty() && s2sAdapters.isEmpty() && c2sAdapters.isEmpty());
        int requestInterval = undertake_banner_request_interval + 2000;
        //先请求单C 请求并加载的
        if (isFirstC2SLoadAdapter) {
            timeThreadPool.schedule(new Runnable() {
                @Override
                public void run() {
                    //发送请求
                    startRequestC2SBannerBid(c2sLoadAdapters);
                    // When this is the only group, this task ends the round. Otherwise the later
                    // task does, so the requesting flag stays set until both have run.
                    if (!isFirstOtherAdapter) {
                        bidRequestFinish();
                    }
                }
            }, requestInterval, TimeUnit.MILLISECONDS);
            requestInterval = undertake_banner_request_interval + 2000 * 2;
        }
        if (isFirstOtherAdapter) {
            timeThreadPool.schedule(new Runnable() {
                @Override
                public void run() {
                    //发送请求
                    startRequestC2SBannerBid(c2sAdapters);
                    startRequestBKSBannerBid(bksAdapters);
                    startRequestS2SBannerBid(s2sAdapters);
                    bidRequestFinish();
                }
            }, requestInterval, TimeUnit.MILLISECONDS);
        }

        // No adapter was created, so the round ends now instead of waiting on a timer.
        if (!isFirstOtherAdapter && !isFirstC2SLoadAdapter) {
            bidRequestFinish();
        }
    }

    protected void checkBannerAllRequestFail() {

    }

    private void setBidRequestConfig(ConcurrentHashMap<Integer, AdAdapter> bksAdapters,
                                     ConcurrentHashMap<Integer, AdAdapter> s2sAdapters, ConcurrentHashMap<Integer, AdAdapter> c2sLoadAdapters,
                                     ConcurrentHashMap<Integer, AdAdapter> c2sAdapters) {
        // bidConfigs is known to be non-empty here, because setRequestBid checked isNoBidConfig
        // before this runs.
        for (int i = 0; i < bidConfigs.size(); i++) {
            config.BidPlatConfig bidPlatConfig = bidConfigs.get(i);

            Class adapterClass;
            // OpenRTB configs pick the adapter class by material and slot type. Any other config
            // picks it by platform id. A config with no class is skipped.
            if (bidPlatConfig.openRtb == 1) {
                adapterClass = getClassByOrtbMaterial(bidPlatConfig.materialType, bidPlatConfig.adzType);
            } else {
                adapterClass = getClassByBidAdPlatId(bidPlatConfig.platformId);
            }

            if (adapterClass == null) {
                continue;
            }

            AdsBidType bidAdType;
            // OpenRTB configs are always sent as server-to-server bids, whatever their platform
            // id.
            if (bidPlatConfig.openRtb == 1) {
                bidAdType = AdsBidType.S2S;
            } else {
                bidAdType = getPlatIdBidType(bidPlatConfig.platformId);
            }

            // Builds a fresh PlatConfig from the bid config's fields. It is used to create or
            // reset the adapter.
            config.PlatConfig platConfig = new config.PlatConfig();
            platConfig.platId = bidPlatConfig.platformId;
            platConfig.rate = NumberUtils.toRate(bidPlatConfig.rate);
            platConfig.adIdVals = bidPlatConfig.adIdVals;
            platConfig.admobPlatVirIds = bidPlatConfig.platVirIds;
            platConfig.timesLimit = bidPlatConfig.timesLimit;
            platConfig.showOutTime = bidPlatConfig.showTimeOut;
            platConfig.sharePercent = bidPlatConfig.sharePercent;
            platConfig.platType = bidPlatConfig.platType;
            platConfig.reqInter = bidPlatConfig.reqInter;
            platConfig.adzPlat = bidPlatConfig.adzPlat;
            platConfig.customParams = bidPlatConfig.customParams;

            AdAdapter adapter = getDAUAdsAdapter(adapterClass, platConfig);
            if (adapter == null) {
                continue;
            }

            // Bid type, floor price and timeout go to the returned adapter and to both stored MAX
            // adapters for this platform id. Null lookups are ignored by setBidAdapterConfig.
            setBidAdapterConfig(adapter, bidAdType, bidPlatConfig.floorPrice);
            setBidAdapterConfig(mPlatIdAdapters.get(bidPlatConfig.platformId), bidAdType, bidPlatConfig.floorPrice);
            setBidAdapterConfig(mNewPlatIdAdapters.get(bidPlatConfig.platformId), bidAdType, bidPlatConfig.floorPrice);
            // A repeated platformId overwrites the earlier adapter in its group. Bid types other
            // than the three handled here are not requested.
            if (bidAdType.equals(AdsBidType.S2S)) {
                s2sAdapters.put(bidPlatConfig.platformId, adapter);
            } else if (bidAdType.equals(AdsBidType.C2S)) {
                if (adapter.isRequestAndLoad()) {
                    c2sLoadAdapters.put(bidPlatConfig.platformId, adapter);
                } else {
                    c2sAdapters.put(bidPlatConfig.platformId, adapter);
                }
            } else if (bidAdType.equals(AdsBidType.BKS)) {
                bksAdapters.put(bidPlatConfig.platformId, adapter);
            }
        }
    }

    /**
     * MAX real platform ids keep up to two long-lived adapters per id, one in mPlatIdAdapters and
     * one in mNewPlatIdAdapters. All other platforms get a new adapter on each call. Returns null
     * when platConfig is null or creation fails.
     */
    protected AdAdapter getDAUAdsAdapter(Class<?> adapterClass, config.PlatConfig platConfig) {
        if (platConfig == null) {
            return null;
        }
        AdAdapter adapter;
        if (MaxBannerUtils.isMaxBannerRealPlatId(platConfig.platId)) {
            // Both stored adapters are released so they can finish, then dropped. The new adapter
            // is returned but not stored in either map.
            if (new_max_banner_object) {
                //每次都创建新的adapter，旧的允许结束
                AdAdapter oldPlatAdapter = mPlatIdAdapters.get(platConfig.platId);
                if (oldPlatAdapter != null) {
                    oldPlatAdapter.setCanFinishBanner(true);
                }
                mPlatIdAdapters.remove(platConfig.platId);
                AdAdapter oldNewPlatAdapter = mNewPlatIdAdapters.get(platConfig.platId);
                if (oldNewPlatAdapter != null) {
                    oldNewPlatAdapter.setCanFinishBanner(true);
                }
                mNewPlatIdAdapters.remove(platConfig.platId);
                adapter = newDAUAdsdapter(adapterClass, platConfig);
            } else {
                //复用已有的两个adapter，没有则创建
                adapter = mPlatIdAdapters.get(platConfig.platId);
                if (adapter == null) {
                    adapter = newDAUAdsdapter(adapterClass, platConfig);
                    if (adapter != null) {
                        adapter.setCanFinishBanner(false);
                        mPlatIdAdapters.put(platConfig.platId, adapter);
                    }
                } else {
                    adapter.setCanFinishBanner(false);
                    adapter.reSetConfig(config, platConfig);
                }
                AdAdapter newPlatAdapter = mNewPlatIdAdapters.get(platConfig.platId);
                if (newPlatAdapter == null) {
                    AdAdapter createdAdapter = newDAUAdsdapter(adapterClass, platConfig);
                    if (createdAdapter != null) {
                        createdAdapter.setCanFinishBanner(false);
                        mNewPlatIdAdapters.put(platConfig.platId, createdAdapter);
                    }
                } else {
                    newPlatAdapter.setCanFinishBanner(false);
                    newPlatAdapter.reSetConfig(config, platConfig);
                }
            }
        } else {
            adapter = newDAUAdsdapter(adapterClass, platConfig);
        }
        return adapter;
    }

    /**
     * The timeout is converted to milliseconds. For example, 10 s becomes 10000 ms and 2.5 s
     * becomes 2500 ms, with 10000 ms as the fallback given to the conversion.
     */
    private void setBidAdapterConfig(AdAdapter adapter, AdsBidType bidAdType, double floor) {
        if (adapter != null) {
            adapter.setBiddingType(bidAdType);
            adapter.setFloorPrice(floor);
            double requestOutTime = mBidRequestOutTime;
            requestOutTime = requestOutTime * 1_000;
            int timeout = NumberUtils.toInt(requestOutTime, 10 * 1_000);
            adapter.setReqOutTime(timeout);
        }
    }

    /**
     * Returns 0 when the cache is empty. A zero running best is always replaced, so prices 0.5,
     * 1.2 and 0.8 give 1.2.
     */
    protected Double getCacheBannerBestPrice() {
        //缓存广告中的最高价
        double bestPrice = 0D;
        for (AdAdapter adapter : cacheBannerAdapters.values()
        ) {
            if (bestPrice == 0D) {
                bestPrice = adapter.getAdPrice();
                continue;
            }
            if (adapter.getAdPrice() > bestPrice) {
                bestPrice = adapter.getAdPrice();
            }
        }
        return bestPrice;
    }

    private void startRequestBKSBannerBid(ConcurrentHashMap<Integer, AdAdapter> adapters) {
        // An auction is still pending, so this group is dropped for the round and its adapters can
        // be tried again in the next one.
        if (!isBKSBack) {
            adapters.clear();
            return;
        }
        ConcurrentHashMap<Integer, BidRequest> bksRequests = new ConcurrentHashMap<>();
        for (Map.Entry<Integer, AdAdapter> item : adapters.entrySet()) {
            Integer platId = item.getKey();
            AdAdapter adapter = item.getValue();
            BidRequest request = null;
            // Only adapters that pass canRequestBidBanner and return a request are marked as in
            // flight and sent to the auction.
            if (canRequestBidBanner(adapter)) {
                request = adapter.handleBidder();
            }
            if (request != null) {
                requestBannerPlatIdAdapters.put(platId, adapter);
                bksRequests.put(platId, request);
            }
        }
        if (bksRequests.size() > 0) {
            startBKSRemoteBid(bksRequests, AdsBidType.BKS, adapters);
        }
    }

    /**
     * C2S adapters bid on their own without a remote auction, and the return value of handleBidder
     * is not used. The group map is cleared afterwards.
     */
    private void startRequestC2SBannerBid(ConcurrentHashMap<Integer, AdAdapter> adapters) {
        for (Map.Entry<Integer, AdAdapter> item : adapters.entrySet()) {
            Integer platId = item.getKey();
            AdAdapter tempAdapter = item.getValue();
            // If the adapter on screen is this MAX adapter, its stored twin is requested instead.
            tempAdapter = checkLoadAdapter(mShowAdapter, tempAdapter);

            if (canRequestBidBanner(tempAdapter)) {
                requestBannerPlatIdAdapters.put(tempAdapter.getAdPlatId(), tempAdapter);
                tempAdapter.handleBidder();
            }
        }
        adapters.clear();
    }

    /**
     * Works only for MAX real platform ids when the adapter is the one on screen, matched by
     * hashCode. It then returns the stored adapter for that id that is not on screen, checking the
     * first slot before the second. Otherwise the input is returned unchanged.
     */
    protected AdAdapter checkLoadAdapter(AdAdapter showAdapter, AdAdapter adapter) {
        if (showAdapter == null || adapter == null) {
            return adapter;
        }
        Integer platId = adapter.getAdPlatId();
        int hashCode = adapter.hashCode();
        boolean isReaLised = MaxBannerUtils.isMaxBannerRealPlatId(platId);
        if (!isReaLised || showAdapter.hashCode() != hashCode) {
            return adapter;
        }

        AdAdapter curOMPlatAdapter = mPlatIdAdapters.get(platId);
        AdAdapter curOMNewPlatAdapter = mNewPlatIdAdapters.get(platId);

        if (curOMPlatAdapter != null && curOMPlatAdapter.hashCode() != hashCode) {
            adapter = curOMPlatAdapter;
        } else if (curOMNewPlatAdapter != null && curOMNewPlatAdapter.hashCode() != hashCode) {
            adapter = curOMNewPlatAdapter;
        }

        return adapter;
    }

    private void startRequestS2SBannerBid(ConcurrentHashMap<Integer, AdAdapter> adapters) {
        if (!isS2SBack) {
            adapters.clear();
            return;
        }
        ConcurrentHashMap<Integer, BidRequest> s2sRequests = new ConcurrentHashMap<>();
        for (Map.Entry<Integer, AdAdapter> item : adapters.entrySet()) {
            Integer platId = item.getKey();
            AdAdapter adapter = item.getValue();
            BidRequest request = null;
            if (canRequestBidBanner(adapter)) {
                request = adapter.handleBidder();
            }
            if (request != null) {
                requestBannerPlatIdAdapters.put(platId, adapter);
                s2sRequests.put(platId, request);
            }
        }
        if (s2sRequests.size() > 0) {
            startS2SRemoteBid(s2sRequests, AdsBidType.S2S, adapters);
        }
    }

    /**
     * Refresh time in milliseconds. It starts from the adapter's own value and is replaced by the
     * first matching eCPM tier. Example: price 0.002 gives eCPM 2.0, and the tier [1, 3] with a
     * show time of 30 gives 30000 ms. The lower bound is exclusive and the upper bound inclusive.
     * The casts need a BannerAdapterBase adapter and an AdConfig2 config.
     */
    protected int getRefreshTime(AdAdapter adapter) {

        int time = ((BannerAdapterBase) adapter).getBannerRefreshTime();
        List<EcpmBanner> ecpmBannerList = ((config.AdConfig2) config).ecpmBannerList;
        double ecpm = adapter.getAdPrice();
        boolean isAdmobRealPlat = MaxBannerUtils.isAdmobBannerRealPlatId(adapter.getAdPlatId());
        // For AdMob real platform ids, a positive SDK price takes the place of the adapter price.
        if (isAdmobRealPlat && adapter.getAdmobSDKPrice() > 0) {
            ecpm = adapter.getAdmobSDKPrice();
        }
        ecpm = ecpm * 1000;
        int adPlatId = MaxBannerUtils.getRealPlatId(adapter.getAdPlatId());
        // Real platform id 528, or having no tier list, keeps the adapter's own refresh time.
        if (adPlatId == 528 || ecpmBannerList == null || ecpmBannerList.isEmpty()) {
            return time;
        }
        for (EcpmBanner banner : ecpmBannerList) {
            if (null == banner) {
                continue;
            }
            // Tiers with a show time of 1 or less, or without a two-element eCPM range, are
            // skipped.
            if (banner.getBanShowTime() <= 1) {
                continue;
            }
            if (banner.getEcpm() == null || banner.getEcpm().length != 2) {
                continue;
            }
            if (ecpm > banner.getEcpm()[0] && ecpm <= banner.getEcpm()[1]) {
                time = banner.getBanShowTime() * 1000;
                break;
            }
        }
        return time;
    }

    /**
     * Adapters that request and load, or that do not retry bidding, load at once. Retry adapters
     * must match or beat the best cached price. Example: with a cached best of 1.0, a bid of 1.2
     * wins and loads. A bid of 0.8 is told it lost to 1.0 and is removed from the in-flight map so
     * it can be requested again later.
     */
    protected void onC2SBidPrice(@NonNull AdAdapter adapter) {
        boolean isRequestAndLoad = adapter.isRequestAndLoad();
        boolean isBannerBiddingRetry = adapter.isBannerBiddingRetry();
        if (isRequestAndLoad || !isBannerBiddingRetry) {
            adapter.handle(0);
        } else {
            double cacheBannerBestPrice = getCacheBannerBestPrice();
            if (adapter.getAdPrice() >= cacheBannerBestPrice) {
                adapter.receiveBidResult(true, adapter.getAdPrice(), "", new HashMap<>());
                adapter.handle(0);
            } else {
                adapter.receiveBidResult(false, cacheBannerBestPrice, "wtf", new HashMap<>());
                requestBannerPlatIdAdapters.remove(adapter.getAdPlatId());
            }
        }
    }

    /**
     * Checks run in order, and the skip counter is only reduced after the first four checks pass.
     * A skip count of 4 refuses four calls (4→3→2→1→0) before one is allowed. A cached banner that
     * has expired, or that has joined a show comparison, is told it lost and is removed, and the
     * request is then allowed.
     */
    private boolean canRequestBidBanner(AdAdapter adapter) {
        //1、是否已存在请求
        if (requestBannerPlatIdAdapters.containsKey(adapter.getAdPlatId())) {
            return false;
        }
        //2、也考虑下是否因为正在展示用户不想展示等待刷新的，不请求
        if (isSkipBidBannerRequest(adapter.getAdPlatId())) {
            return false;
        }

        //3、是否达到请求频次上限
        boolean canShow = adapter.canShowFourLimit();
        if (!canShow) {
            return false;
        }

        //4、广告是否暂停请求
        boolean canReqInterAd = adapter.canReqInterAd();
        if (!canReqInterAd) {
            return false;
        }

        //连续请求失败的 跳过请求
        Integer skipCount = requestSkipCount.get(adapter.getAdPlatId());
        if (skipCount != null && skipCount > 0) {
            skipCount = Math.max(0, skipCount - 1);
            requestSkipCount.put(adapter.getAdPlatId(), skipCount);
            return false;
        }

        AdAdapter cacheAdapter = cacheBannerAdapters.get(adapter.getAdPlatId());
        //存在缓存时，超过缓存时间则通知竞价结果并移除缓存，再请求这个
        //未达到缓存时间，还是等等
        if (cacheAdapter != null) {
            if (cacheAdapter.isReachMaxCacheTime()) {
                //超过时间直接告诉拿更低价结果
                cacheAdapter.checkReceiveBidResult(false, cacheAdapter.getAdPrice() + (Math.random() / 100D) + 1 / 10_000D, "wtf", new HashMap<>());
                cacheBannerAdapters.remove(cacheAdapter.getAdPlatId());
                return true;
            } else {
                if (cacheAdapter.isBannerBiddingRetry() && cacheAdapter.isJoinShowComparePrice()) {
                    // 未达到过期的，参与过展示比价的缓存也通知结果后重新请求
                    cacheAdapter.setJoinShowComparePrice(false);
                    cacheAdapter.checkReceiveBidResult(false, cacheAdapter.getAdPrice() + (Math.random() / 100D) + 1 / 10_000D,
                            "wtf", new HashMap<>());
                    cacheBannerAdapters.remove(cacheAdapter.getAdPlatId());
                    return true;
                }
            }
            // A cached banner that is still valid and has not been compared blocks a new request
            // for its platform.
            return false;
        }
        return true;
    }

    /**
     * True only while the bidding adapter on screen for this platform cannot show or cache-load
     * and is still inside its refresh time. Example: with a refresh time of 30000 ms and a banner
     * shown 10 s ago, requests are skipped.
     */
    private boolean isSkipBidBannerRequest(int adPlatId) {
        //看看当前是不是bid广告在刷新缓存加载，
        AdAdapter showAdapter = mShowAdapter;
        boolean isShowing = false;
        if (showAdapter != null && showAdapter.isBidding() && showAdapter.getAdPlatId() == adPlatId) {
            isShowing = !showAdapter.canShowOrCacheLoad();
            isShowing = isShowing && ((System.currentTimeMillis() - showAdapter.getShowBannerTime()) < getRefreshTime(showAdapter));
        }
        return isShowing;
    }

    /**
     * BKS 远程竞价，结果回来后按价格发起加载请求
     */
    private void startBKSRemoteBid(ConcurrentHashMap<Integer, BidRequest> requestAdapters,
                                   AdsBidType bidAdType,
                                   ConcurrentHashMap<Integer, AdAdapter> adapters) {
        // Set before the auction starts and set back to true only at the end of the callback.
        isBKSBack = false;
        RemoteBidAction remoteAction = new RemoteBidAction(requestAdapters, bidAdType, mBidRequestOutTime);
        remoteAction.startBKSRemoteAction(new RemoteBidCallback() {
            @Override
            public void onAuctionBack(List<BidResult> bids) {
                // Copy of the ids that were requested. Adapters that got no bid result are still
                // visited below.
                List<Integer> requestPlatForm = new ArrayList<>(requestAdapters.keySet());
                double maxBidPrice = 0d;
                if (bids != null) {
                    for (int i = 0; i < bids.size(); i++) {
                        BidResult bid = bids.get(i);
                        if (bid != null) {
                            // Platform ids that cannot be read or equal 0 are ignored. The highest
                            // price is taken only over bids that match an adapter in this group.
                            int posId = NumberUtils.toInt(bid.getPlatformId(), 0);
                            if (posId != 0) {
                                AdAdapter adapter = adapters.get(posId);
                                if (adapter != null) {
                                    if (bid.getPrice() > maxBidPrice) {
                                        maxBidPrice = bid.getPrice();
                                    }
                                    adapter.onBidResult(bid);
                                }
                            }
                        }
                    }
                }
                // The best cached price is included, so a retry bid must also match or beat the
                // cached banners.
                double maxCacheBannerPrice = getCacheBannerBestPrice();
                if (maxCacheBannerPrice > maxBidPrice) {
                    maxBidPrice = maxCacheBannerPrice;
                }
                // Example: three priced adapters that do not retry load at 0, 500 and 1000 ms.
                // Losers and adapters without a price do not move the delay forward.
                int postTime = 0;
                for (Integer plat : requestPlatForm) {
                    AdAdapter adapter = adapters.get(plat);
                    if (adapter != null) {
                        if (adapter.getAdPrice() > 0) {
                            //等比较 ， 回调处理
                            if (adapter.isBannerBiddingRetry()) {
                                // A tie with the highest price counts as a win.
                                if (adapter.getAdPrice() >= maxBidPrice) {
                                    //看看是否是最高的
                                    adapter.receiveBidResult(true, adapter.getAdPrice(), "", new HashMap<>());
                                    startIntervalRealRequest(adapter, postTime);
                                } else {
                                    adapter.receiveBidResult(false, maxBidPrice, "wtf", new HashMap<>());
                                    // 竞价失败，不发起加载请求
                                    requestBannerPlatIdAdapters.remove(adapter.getAdPlatId());
                                    continue;
                                }
                            } else {
                                startIntervalRealRequest(adapter, postTime);
                            }
                            postTime = postTime + GRADIENT_INTERVAL_TIME;
                        } else {
                            //未出价，移除请求记录
                            adapter.recordAdReqInterReceiveMessage(false);
                            requestBannerPlatIdAdapters.remove(adapter.getAdPlatId());
                        }
                    }
                }
                // The group is cleared and the guard released, which allows the next BKS auction.
                adapters.clear();
                isBKSBack = true;
            }
        });
    }

    /**
     * Same flow as startBKSRemoteBid: the highest bid and the best cached price decide the retry
     * winners, and loads are staggered by 500 ms. It is sent through startRemoteAction and guarded
     * by isS2SBack.
     */
    private void startS2SRemoteBid(ConcurrentHashMap<Integer, BidRequest> requestAdapters,
                                   AdsBidType bidAdType,
                                   ConcurrentHashMap<Integer, AdAdapter> adapters) {
        isS2SBack = false;
        RemoteBidAction remoteAction = new RemoteBidAction(requestAdapters, bidAdType, mBidRequestOutTime);
        remoteAction.startRemoteAction(new RemoteBidCallback() {
            @Override
            public void onAuctionBack(List<BidResult> bids) {
                List<Integer> requestPlatForm = new ArrayList<>(requestAdapters.keySet());

                double maxBidPrice = 0d;

                if (bids != null) {
                    for (int i = 0; i < bids.size(); i++) {
                        BidResult bid = bids.get(i);
                        if (bid != null) {
                            int posId = NumberUtils.toInt(bid.getPlatformId(), 0);
                            if (posId != 0) {
                                AdAdapter adapter = adapters.get(posId);
                                if (adapter != null) {
                                    if (bid.getPrice() > maxBidPrice) {
                                        maxBidPrice = bid.getPrice();
                                    }
                                    adapter.onBidResult(bid);
                                }
                            }
                        }
                    }
                }
                double maxCacheBannerPrice = getCacheBannerBestPrice();
                if (maxCacheBannerPrice > maxBidPrice) {
                    maxBidPrice = maxCacheBannerPrice;
                }
                int postTime = 0;
                for (Integer plat : requestPlatForm) {
                    AdAdapter adapter = adapters.get(plat);
                    if (adapter != null) {
                        log(" s2sAdapter " + adapter.getAdPlatId() + " isBannerBiddingRetry " + adapter.isBannerBiddingRetry());
                        if (adapter.getAdPrice() > 0) {
                            //等比较 ， 回调处理
                            if (adapter.isBannerBiddingRetry()) {
                                if (adapter.getAdPrice() >= maxBidPrice) {
                                    //看看是否是最高的
                                    adapter.receiveBidResult(true, adapter.getAdPrice(), "", new HashMap<>());
                                    startIntervalRealRequest(adapter, postTime);
                                } else {
                                    adapter.receiveBidResult(false, maxBidPrice, "wtf", new HashMap<>());
                                    // 竞价失败，不发起加载请求
                                    requestBannerPlatIdAdapters.remove(adapter.getAdPlatId());
                                    continue;
                                }
                            } else {
                                startIntervalRealRequest(adapter, postTime);
                            }
                            postTime = postTime + GRADIENT_INTERVAL_TIME;
                        } else {
                            //未出价，移除请求记录
                            adapter.recordAdReqInterReceiveMessage(false);
                            requestBannerPlatIdAdapters.remove(adapter.getAdPlatId());
                        }
                    }
                }
                adapters.clear();
                isS2SBack = true;
            }
        });
    }

    /**
     * 延迟 postTime 毫秒后发起加载请求
     */
    private void startIntervalRealRequest(AdAdapter adapter, int postTime) {
        // Runs handle(0) on the timer pool after postTime ms. A delay of 0 still runs it on the
        // pool thread.
        timeThreadPool.schedule(new Runnable() {
            @Override
            public void run() {
                adapter.handle(0);
            }
        }, postTime, TimeUnit.MILLISECONDS);
    }

    /**
     * Sets the adapter on screen, which checkLoadAdapter and isSkipBidBannerRequest read, and
     * stamps its show time. Null clears it.
     */
    public void setSelectBannerShowAdapter(AdAdapter adapter) {
        this.mShowAdapter = adapter;
        if (adapter != null) {
            adapter.setShowTime(System.currentTimeMillis());
        }
    }

    /**
     * 记录广告请求结果，拿到结果后再调用
     *
     * @param isSuccess true 成功，false 失败
     */
    protected void recordBannerRequestResult(boolean isSuccess, int platId) {
        // The fuse is off when the threshold is 0. Example with threshold 3: failures 1 and 2 give
        // a skip of 0, failure 3 gives 2^0 = 1, failure 4 gives 2 and failure 5 gives 4. Very
        // large powers stop at Integer.MAX_VALUE when cast to int.
        boolean isOnlineFuse = request_banner_fail_interval_count > 0;
        if (isSuccess) {
            consecutiveRequestFailCount.put(platId, 0);
            requestSkipCount.put(platId, 0);
        } else {
            Integer failCount = consecutiveRequestFailCount.get(platId);
            failCount = failCount == null ? 0 : failCount;
            failCount = failCount + 1;
            consecutiveRequestFailCount.put(platId, failCount);

            if (isOnlineFuse && failCount >= request_banner_fail_interval_count) {
                //连续失败达到次数后，跳过次数按2的幂增加
                double count = Math.max(0, Math.pow(2, failCount - request_banner_fail_interval_count));
                requestSkipCount.put(platId, (int) (count));
            } else {
                requestSkipCount.put(platId, 0);
            }
        }
    }

    protected boolean isStartExplore() {
        return exploreCoefficient > 0;
    }

    protected boolean isStartSerialExploreLogic() {
        // True when either price is unset (negative) or the last shown price is under the floor.
        // Example: with a floor of 0.5, a last price of 0.3 gives true and 0.6 gives false.
        return lastShowExplorePrice < 0 || exploreFloor < 0 || lastShowExplorePrice < exploreFloor;
    }

    /**
     * 获取缓存中价格最高的banner，价格更低且需重新竞价的缓存会被移除并放入 removeAdapters
     *
     * @return AdAdapter
     */
    protected AdAdapter getTryShowBestPriceCacheBanner(HashMap<Integer, AdAdapter> removeAdapters) {
        // When forced, the highest-priced cached MAX banner is returned at once. Equal prices
        // overwrite each other in the map, and no cache entry is marked, removed or notified.
        if (force_show_undertake_max_banner) {
            ConcurrentSkipListMap<Double, AdAdapter> maxAdapters = new ConcurrentSkipListMap<>();
            for (AdAdapter adapter : cacheBannerAdapters.values()) {
                boolean isMaxRealPlatId = MaxBannerUtils.isMaxBannerRealPlatId(adapter.getAdPlatId());
                if (isMaxRealPlatId) {
                    maxAdapters.put(adapter.getAdPrice(), adapter);
                }
            }
            if (!maxAdapters.isEmpty()) {
                return maxAdapters.get(maxAdapters.lastKey());
            }
        }
        AdAdapter bestAdapter = null;
        double bestPrice = 0D;
        for (AdAdapter adapter : cacheBannerAdapters.values()) {
            //获取缓存最佳的时候，看看是否是实时竞价的缓存
            if (adapter.isBidding() && adapter.isBannerBiddingRetry()) {
                adapter.setJoinShowComparePrice(true);
            }

            if (bestAdapter == null) {
                bestAdapter = adapter;
                bestPrice = bestAdapter.getAdPrice();
                continue;
            }
            // A cheaper adapter that requests and loads and retries bidding is told it lost at the
            // current best price, is removed from the cache and is reported to the caller in
            // removeAdapters. It is only compared with the best seen so far, so one seen before a
            // higher price stays cached.
            if (bestPrice > adapter.getAdPrice()) {
                if (adapter.isRequestAndLoad() && adapter.isBannerBiddingRetry()) {
                    adapter.receiveBidResult(false, bestPrice, "wtf", new HashMap<>());
                    cacheBannerAdapters.remove(adapter.getAdPlatId());
                    removeAdapters.put(adapter.getAdPlatId(), adapter);
                }
                continue;
            } else if (bestPrice == adapter.getAdPrice()) {
                // 价格相同时，按是否bid、是否C2S、是否已加载判断是否保留当前最佳
                if ((!adapter.isBidding() || adapter.isC2SBidding())
                        && (bestAdapter.isBidding() && !bestAdapter.isC2SBidding()
                        || (!adapter.isC2SBidding() || adapter.isRequestAndLoad())
                        && (bestAdapter.isC2SBidding() && !bestAdapter.isRequestAndLoad()
                        || !adapter.isRequestAndLoad() && bestAdapter.isRequestAndLoad()))) {
                    continue;
                }
                bestAdapter = adapter;
                continue;
            } else {
                bestAdapter = adapter;
                bestPrice = adapter.getAdPrice();
                continue;
            }
        }
        //最佳缓存是需要等待真实结果的更新价
        if (bestAdapter != null && bestAdapter.isRequestAndLoad() && bestAdapter.isBannerBiddingRetry()) {
            //通知竞价成功
            bestAdapter.receiveBidResult(true, bestPrice, "", new HashMap<>());
        }
        return bestAdapter;
    }

    /**
     * True only for a config with ensure equal to 1 whose real platform id is the MAX adapter id.
     * Null gives false.
     */
    protected boolean isMaxWfOutPlatId(config.PlatConfig omPlatConfig) {
        if (omPlatConfig == null) {
            return false;
        }
        return omPlatConfig.ensure == 1 && MaxBannerUtils.getRealPlatId(omPlatConfig.platId) == MaxBannerAdapter.ADPLAT_ID;
    }

    private void log(String msg) {
    }

}
