/*
 * Loads ads through a waterfall of platform groups requested one group at a time, alongside outer
 * fallback platforms and a bid round, then picks the highest-priced ready ad to show. load or
 * requestAdapters applies any pending config, rebuilds the per-platform template adapters and
 * schedules a timed task that requests outer platforms, group 1 and the bid round. Load and fail
 * callbacks move adapters from the in-flight maps into the price cache and call
 * checkRequestComplete, which either compares waterfall with bid or moves on to the next group.
 * When every group has finished and nothing but ensure-flagged entries is cached, a retry of the
 * whole rotation is posted with a delay that doubles on each failure. show compares the best ready
 * waterfall ad with the bid winner and loaded C2S ads, and sets second prices on the adapter it
 * shows.
 */
package com.ads.controllers;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.adv.core.AdsManager;
import com.common.common.utils.NumberUtils;
import com.ads.adapters.AdAdapter;
import com.utils.AdsBidType;
import com.jh.utils.AdPlatManager;
import com.jh.utils.LogUtil;
import com.jh.utils.TimeTaskManager;
import com.jh.sdk.AdsRequestManager;
import com.jh.view.NativeAdContainer.AdShowView;
import config.AdzConfig;
import config.PlatConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * 轮询ad controller：瀑布流按组轮询请求，并与bid比价
 */
public class RotaAdController extends NativeGroupBidController {

    // 轮询当前组
    private int mGroupId = 1;

    // 超时时间
    private int skipOutTime = 9000;
    /**
     * Total time budget, in milliseconds, for one rotation measured from the start of group 1;
     * skipOutTime above is the per-platform request timeout.
     */
    private int iReqOutTime = 11000;
    private final int REQUEST_TIMEOUT_DEFAULT_VALUE = 9000;
    private final int ALL_ROTA_TIMEOUT_DEFAULT_VALUE = 11000;
    // 全轮转失败次数
    private long allRotaRequestFailCount = 0;
    /**
     * The integer part of a key divided by 100 is read as the group id in selectAdapter, so a key
     * of 203.5 belongs to group 2; a loaded adapter whose percent equals a cached key replaces
     * that entry.
     */
    private final ConcurrentSkipListMap<Double, AdAdapter> mCacheWfAdapters = new ConcurrentSkipListMap<>(); // 所有轮询组 参与比价的缓存池 key是 adPriorityPercent
    /**
     * Keyed by platform id, so a platform has at most one waterfall request in flight; entries are
     * added before the request starts and removed in onAdLoaded or onAdFailedToLoad.
     */
    private final ConcurrentSkipListMap<Integer, AdAdapter> requestWfAdapters = new ConcurrentSkipListMap<>(); // 所有轮询组 正在请求的池
    /**
     * Template adapters built from the config; requests never use these directly but create a
     * fresh adapter from each template's PlatConfig.
     */
    private final ConcurrentSkipListMap<Integer, AdAdapter> mPlatIdAdapters = new ConcurrentSkipListMap<>(); // 所有轮询组 备存的池 机会循环请求
    private final ConcurrentSkipListMap<Integer, AdAdapter> mOutPlatIdAdapters = new ConcurrentSkipListMap<>(); // 所有轮询组 存放外层的池 机会循环请求  不在groupId 中
    private final ConcurrentSkipListMap<Integer, AdAdapter> requestOutWfAdapters = new ConcurrentSkipListMap<>(); // 所有轮询组 正在请求的外层平台池 平台ID

    // 请求状态
    private volatile boolean isRequestAds = false;
    /**
     * True while no group rotation is pending; comparing with bid in selectSuccessShowAd and the
     * full-rotation retry both wait for it.
     */
    private volatile boolean isGroupRequestCompleted = true; // 组请求状态 用于 bid比价
    /**
     * Reset only when group 1 starts; later groups measure elapsed time against it.
     */
    private long rotaRequestStartTime = System.currentTimeMillis();
    /**
     * Stops checkRequestComplete from posting a second retry while one is pending; requestRunnable
     * clears it after the retry has run.
     */
    private volatile boolean hasPostAllRotaRequestTask = false;
    protected RelativeLayout rootView;

    /**
     * Show timeout in milliseconds used when no adapter is being shown.
     */
    private int SHOW_TIME = 4000; // 默认展示超时时间

    @Override
    public void init(Context context) {
        super.init(context);
    }

    /**
     * Forwards the lifecycle resume only to the adapter currently being shown.
     */
    public void resume() {
        if (mShowAdapter != null) {
            mShowAdapter.onResume();
        }
    }

    public void pause() {
        if (mShowAdapter != null) {
            mShowAdapter.onPause();
        }
    }

    /**
     * Reports loaded when any waterfall ad is cached, the bid round loaded a winner, or a loaded
     * C2S adapter exists.
     */
    public boolean isLoaded() {
        log("isLoaded mLoadAdapters : " + mCacheWfAdapters + " status: " + status);
        return !mCacheWfAdapters.isEmpty() || isBidLoadSuccess() || GetLoadC2SBidAdapter() != null;
    }

    public boolean isRequestAds() {
        return isRequestAds;
    }

    /**
     * Order matters: the pending config is applied first so the adapter maps and timeouts are
     * rebuilt from it before any request starts.
     */
    public void load() {
        log("load 发起请求");
        isRequestAds = true;
        updateNewConfig();
        setRequestAdAdapter();
        setRequestTime();
        requestAdapters();
    }

    public void onAdBidPrice(AdAdapter adapter) {
        super.notifyBidAdapterLoad(adapter);
    }

    /**
     * Clears the shown adapter; a bidding adapter either closes the parent's bid round or, when it
     * is an outer C2S show adapter, finishes itself instead.
     */
    public void onAdClosed(AdAdapter adapter) {
        mShowAdapter = null;
        if (adapter != null && adapter.isBidding()) {
            if (!adapter.isOutPlatC2SShowAdapter()) {
                super.closeBid();
            } else {
                adapter.finish();
            }
        }
    }

    /**
     * WTF-type adapters belong to the waterfall; they leave both in-flight maps (only one holds
     * the platform id) and the group is checked right away, while every other type is reported to
     * the bid round.
     */
    public void onAdFailedToLoad(AdAdapter adapter, String error) {
        log("onAdFailedToLoad adapter " + adapter + " error " + error);
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            requestOutWfAdapters.remove(adapter.getAdPlatId());
            requestWfAdapters.remove(adapter.getAdPlatId());
            checkRequestComplete(0, true);
        } else {
            onBidLoad(adapter, false);
        }
    }

    /**
     * Any waterfall load resets the full-rotation failure count, so the next retry backoff starts
     * again from 2 seconds.
     */
    public void onAdLoaded(AdAdapter adapter) {
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            requestOutWfAdapters.remove(adapter.getAdPlatId());
            requestWfAdapters.remove(adapter.getAdPlatId());
            allRotaRequestFailCount = 0;
            log(" onAdLoaded adapter " + adapter.getAdPriorityPercent());
            mCacheWfAdapters.put(adapter.getAdPriorityPercent(), adapter);
            checkRequestComplete(0, true);
        } else {
            // Outer C2S show adapters are not reported to the bid round as loaded.
            if (!adapter.isOutPlatC2SShowAdapter()) {
                onBidLoad(adapter, true);
            }
        }
    }

    /**
     * Retry task for a failed rotation; the flag is cleared only after requestAdapters returns so
     * checks run in between cannot post another retry.
     */
    protected final Runnable requestRunnable = new Runnable() { // 开始请求runnable
        @Override
        public void run() {
            requestAdapters();
            hasPostAllRotaRequestTask = false;
        }
    };

    /**
     * Removing any pending copy first keeps at most one delayed retry queued on the handler.
     */
    protected void postRequestRunnable(long time) {
        mHandler.removeCallbacks(requestRunnable);
        mHandler.postDelayed(requestRunnable, time);
    }

    @Override
    public void reSetConfig(AdzConfig config1) {
        log("reSetConfig reSetConfig " + config1);
        // The new config is only stored here and is applied later by updateNewConfig at the start
        // of the next load or request.
        newConfig = config1;
        // 上次adzConfig平台为空 新配置有平台时
        if (isNoPlatConfig(config) && !isNoPlatConfig(newConfig) && AdsRequestManager.getInstance().isRequestAds(newConfig.adzCode)) {
            // Requests at once only when the previous config had no platforms at all and the new
            // one has some, so an ad unit that had nothing to request can start without waiting
            // for another load.
            requestAdapters();
        }
    }

    public void requestAdapters() {

        // Normally false when called from load, which has already applied the pending config; true
        // when a retry or reSetConfig finds a newer one.
        boolean isUpdate = updateNewConfig();
        if (isUpdate) {
            setRequestAdAdapter();
            setRequestTime();
        }
        log(" requestAdapters:" + AdType);
        // The task is registered under this controller's string form; when it fires, outer
        // platforms, waterfall group 1 with mustCheck set, and the bid round are requested in that
        // order.
        TimeTaskManager.getInstance().addTimeTask(this.toString(), new TimeTaskManager.TimeTaskCallback() {
            @Override
            public void taskTimeDown() {
                log(" net controller time down :" + RotaAdController.this);
                // 请求外层平台
                requestAdaptersOutPlat();
                // 发起请求 wf广告组
                requestAdaptersByGroup(1, true);
                // 发起bid请求
                setRequestBid();
            }
        });
    }

    /**
     * 按组发起瀑布流平台请求
     */
    public void requestAdaptersByGroup(int groupId, boolean mustCheck) {
        // With no waterfall templates the rotation counts as finished at once so the bid result
        // can be compared without waiting.
        if (mPlatIdAdapters.isEmpty()) {
            isGroupRequestCompleted = true;
            log("requestAdaptersByGroup 无非兜底平台配置 空 wf 轮转 groupId " + groupId);
            return;
        }
        this.mGroupId = groupId;
        log("requestAdaptersByGroup groupId: " + groupId);
        // Group 1 opens a new rotation: the start time is reset and the group is marked pending.
        if (this.mGroupId == 1) {
            rotaRequestStartTime = System.currentTimeMillis();
            isGroupRequestCompleted = false;
            reportRotaRequestAd();
        } else {
            long requestTime = System.currentTimeMillis() - rotaRequestStartTime;
            log("requestAdaptersByGroup has consume request time : " + requestTime + " iReqOutTime " + iReqOutTime);
            // Example: with iReqOutTime 11000, group 3 reached 12000 ms after group 1 started is
            // not requested; the rotation is reported as timed out and marked finished.
            if (requestTime > iReqOutTime) {
                log("requestAdaptersByGroup 总轮转总请求超时 ");
                reportReqOutAdFail();
                isGroupRequestCompleted = true;
                return;
            }
        }
        // The loop counts this group's platforms, tracks the highest group id seen (at least 1),
        // and collects fresh adapters for platforms neither in flight nor already cached.
        Iterator<Map.Entry<Integer, AdAdapter>> iterator = mPlatIdAdapters.entrySet().iterator();
        List<AdAdapter> new_startLoadAdapters = new ArrayList<>();
        int countNum_ThisGroup = 0; // 该组广告平台数目
        int startLoadNum = 0; // 正在请求及将要开始请求的数目
        int maxGroupId = 1;
        boolean isCachedThisGroup = false; // 该组广告平台是否有一个缓存

        while (iterator.hasNext()) {
            Map.Entry<Integer, AdAdapter> next = iterator.next();
            int platKey = next.getKey();
            AdAdapter platAdapter = next.getValue();
            if (platAdapter.getAdGroupId() > maxGroupId) {
                maxGroupId = platAdapter.getAdGroupId();
            }
            if (platAdapter.getAdGroupId() == groupId) {
                countNum_ThisGroup++;
                // 组内正在加载
                if (requestWfAdapters.containsKey(platKey)) {
                    log(" 当前请求组 " + groupId + " platId " + platKey + " 正在请求中");
                    startLoadNum++;
                } else {
                    // 是否已有缓存
                    boolean canStart = true;

                    // A platform is skipped when the cache holds its platform id or, with a
                    // non-empty ad id, another platform with the same ad id; either match marks
                    // this group as having a cache.
                    Iterator<Double> cacheIterator = mCacheWfAdapters.keySet().iterator();
                    while (cacheIterator.hasNext()) {
                        Double next1 = cacheIterator.next();
                        AdAdapter platAdapter1 = mCacheWfAdapters.get(next1);
                        if (platAdapter1 == null) {
                            continue;
                        }
                        if (platAdapter1.getAdPlatId() == platKey) {
                            canStart = false;
                            isCachedThisGroup = true;
                            break;
                        }

                        // 广告位相同也判定
                        String adId = platAdapter.getAdPlatConfig().adIdVals;
                        if (!TextUtils.isEmpty(adId) && adId.equals(platAdapter1.getAdPlatConfig().adIdVals)) {
                            isCachedThisGroup = true;
                            canStart = false;
                            break;
                        }
                    }
                    if (canStart) {
                        // 配置有变更重新设置的话 不传入原始的
                        Class adpaterClass = getAdapterClass(platKey);
                        if (adpaterClass == null) {
                            continue;
                        }
                        // The template refreshes its config before a new adapter is built from it,
                        // so the request uses the current settings.
                        platAdapter.setNewConfig();
                        AdAdapter dauAdsdapter = newDAUAdsdapter(adpaterClass, platAdapter.getAdPlatConfig());
                        if (dauAdsdapter == null) {
                            continue;
                        }
                        startLoadNum++;
                        new_startLoadAdapters.add(dauAdsdapter);
                    }
                }
            }
        }
        // Each adapter goes into the in-flight map before handle runs, so a callback arriving
        // during handle finds and removes it.
        if (startLoadNum > 0) {
            isGroupRequestCompleted = false;
            log(" requestAdaptersByGroup 开始请求组 : " + mGroupId + " startLoadNum " + startLoadNum);
            for (AdAdapter adapter : new_startLoadAdapters) {
                if (adapter == null) {
                    continue;
                }
                requestWfAdapters.put(adapter.getAdPlatId(), adapter);
                adapter.setReqOutTime(skipOutTime);
                adapter.setStateStart();
                // A request that does not start calls nothing back; it fails here, as in the banner rotation.
                if (!adapter.handle(0)) {
                    onAdFailedToLoad(adapter, "request not started");
                }
            }
        } else {
            // Reached when the group has platforms but started none, for example all are already
            // cached or no adapter could be built.
            if (countNum_ThisGroup > 0) { // 存在但是未发起平台请求
                log(" requestAdaptersByGroup 当前组存在平台配置，但未发起任何平台请求 mGroupId : " + mGroupId + " hasCachePlat " + isCachedThisGroup);
                isGroupRequestCompleted = false;
                // The group ends here only if it is the last group or holds a cached ad; the 100
                // ms check then lets the waterfall-bid comparison run.
                if (mGroupId >= maxGroupId || isCachedThisGroup) { // 已是最后一组或该组已有缓存，比价
                    isGroupRequestCompleted = true;
                    if (mustCheck) {
                        checkRequestComplete(100, true);
                    }
                }
            } else {
                // 不存在广告配置，跳转下一组
                if (maxGroupId > this.mGroupId) {
                    isGroupRequestCompleted = false;
                    log("requestAdaptersByGroup adapter无此group的适配器，跳过 ");
                    requestAdaptersByGroup(this.mGroupId + 1, mustCheck);
                } else {
                    // 全轮轮询完结
                    isGroupRequestCompleted = true;
                    log("requestAdaptersByGroup 全部轮转完 ");
                    reportRotaRequestAdFail(rotaRequestStartTime);
                    if (mustCheck) {
                        checkRequestComplete(100, true);
                    }
                }
            }
        }
    }

    @Override
    protected AdAdapter selectAdapter() {
        // Keys are copied in ascending order from the sorted map, so the loop sees entries from
        // the lowest percent upward.
        List<Double> cacheKeys = new ArrayList<>(mCacheWfAdapters.keySet());
        int size = cacheKeys.size();
        if (size < 1) {
            log("selectAdapter dauAdapter null");
            return null;
        }
        AdAdapter dauAdapter = mCacheWfAdapters.get(cacheKeys.get(0));
        // Example: key 203.5 divided by 100.0 is 2.035, cast to group 2.
        int groupId_temp = (int) (cacheKeys.get(0) / 100.0);
        double price_temp = dauAdapter.getAdPrice();
        for (int i = 1; i < cacheKeys.size(); i++) {
            Double adapterKey = cacheKeys.get(i);
            AdAdapter temp = mCacheWfAdapters.get(adapterKey);
            log("selectAdapter temp adapter " + temp.getAdPlatConfig().platId);
            int groupId_cur = (int) (adapterKey / 100.0);
            double price_cur = temp.getAdPrice();
            // A strictly higher price wins; at an equal price the lower show-number percent wins
            // only within the same group, otherwise the entry with the lower key is kept.
            if (price_cur > price_temp) {
                dauAdapter = temp;
                price_temp = price_cur;
                groupId_temp = groupId_cur;
            } else if (price_cur == price_temp) {
                if (groupId_cur == groupId_temp) {
                    if (dauAdapter.getShowNumPercent() > temp.getShowNumPercent()) {
                        dauAdapter = temp;
                    }
                }
            }
        }
        log("selectAdapter dauAdapter plat：" + dauAdapter.getAdPlatId() + " price：" + dauAdapter.getAdPrice());
        return dauAdapter;
    }

    public void show(AdShowListener mAdShowListener, AdShowView showView) {

        // The bid winner is used only if it still reports loaded; if not, the bid round is marked
        // lost so it cannot be chosen again.
        AdAdapter dauAdapter = getWfReadyBestPriceAdapter();
        AdAdapter showBidAdapter = null;
        if (isBidLoadSuccess()) {
            AdAdapter bidAdapter1 = getBidWinAdapter();
            if (isAdsReady(bidAdapter1)) { // 对比比价之间 isReady状态变更
                showBidAdapter = bidAdapter1;
            } else {
                setWinAdapter(null);
                setBidFalse();
                log("比价胜利且缓存完成，但平台isReady返回为假，直接算竞败");
            }
        }
        log("wfBestPriceAdapter " + dauAdapter + " bidBestPriceAdapter " + showBidAdapter + " bidStatus " + status);
        showBestPriceAdapter(dauAdapter, showBidAdapter, mAdShowListener, showView);
    }

    private boolean isAdsReady(AdAdapter adapter) {
        return adapter != null && adapter.isLoaded();
    }

    /**
     * A waterfall ad leaves the cache before it is shown, so it cannot be picked again and its own
     * price is not counted as its second price.
     */
    private void showAdsAdapter(AdAdapter adAdapter, AdShowListener adShowListener, AdShowView showView) {
        if (adAdapter.isBidding()) {
        } else {
            if (mCacheWfAdapters.containsValue(adAdapter)) {
                removeLoadAdapters(adAdapter);
            }
        }

        mShowAdapter = adAdapter;
        // The listener hears of success before the ad is rendered.
        adShowListener.onAdSuccessShow();
        if (adAdapter.isBidding() && !adAdapter.isOutPlatC2SShowAdapter()) {
            // 标记bid展示状态
            setBidShowStatus();
        }

        setShowAdapterSecondPrice(adAdapter); // 设置展示平台的二价

        // 展示
        adAdapter.switchRootView(rootView);
        adAdapter.startShowAd(showView);
    }

    public interface AdShowListener {
        void onAdSuccessShow();

        void onAdFailedToShow(String reason);
    }

    /**
     * Uses the shown adapter's own timeout; with nothing shown, SHOW_TIME of 4000 ms applies.
     */
    protected int getShowOutTime() {
        int showOutTime = SHOW_TIME;
        if (mShowAdapter != null) {
            showOutTime = mShowAdapter.getShowOutTime();
        }

        return showOutTime;
    }

    @Override
    public void checkRequestComplete(long delayMillis, boolean mustCheck) {
        // The check runs on the handler after the delay: 0 from load callbacks, 100 from
        // requestAdaptersByGroup.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isRequestComplete()) {
                    log("WF非兜底组存在请求完成，比价");
                    selectSuccessShowAd();
                } else {
                    log("WF非兜底请求未完成，不比价");
                }
                // A retry is posted only for checks that allow it, once the rotation is finished
                // and when the cache holds nothing except ensure-flagged entries.
                if (!hasPostAllRotaRequestTask && mustCheck && isGroupRequestCompleted && !isCachePlatId(-1, true)) {
                    hasPostAllRotaRequestTask = true;
                    postAllRotaRequestFailTask();
                }
            }
        }, delayMillis);
    }

    /**
     * wf组是否请求完成
     *
     * @return 当前组是否请求完成
     */
    private boolean isRequestComplete() {
        // Returns at once when the group is already finished; otherwise the group is pending until
        // none of its platforms is in flight.
        boolean isComplete = true;
        log("isRequestComplete requestWfAdapters : " + requestWfAdapters);
        if (isGroupRequestCompleted) {
            return true;
        }
        Iterator<Map.Entry<Integer, AdAdapter>> iterator = requestWfAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AdAdapter> next = iterator.next();
            int key = next.getKey();
            AdAdapter adapter = next.getValue();
            if (mGroupId == adapter.getAdGroupId()) {
                isComplete = false;
                log(" 当前组 平台 platId " + key + " 正在请求中 ");
                break;
            }
        }

        if (isComplete) {
            // Ensure-flagged cached entries do not count; one other cached ad from the current
            // group ends the rotation as a success.
            Iterator<Map.Entry<Double, AdAdapter>> iterator1 = mCacheWfAdapters.entrySet().iterator();
            while (iterator1.hasNext()) {
                Map.Entry<Double, AdAdapter> next = iterator1.next();
                AdAdapter dauAdsdapter = next.getValue();
                if (dauAdsdapter.getAdPlatConfig().ensure == 1) {
                    continue;
                }
                if (mGroupId == dauAdsdapter.getAdGroupId()) {
                    log(" 当前组 平台 platId " + dauAdsdapter.getAdPlatId() + " 已缓存");
                    isGroupRequestCompleted = true;
                    reportRotaRequestAdSuccess();
                    break;
                }
            }

            if (!isGroupRequestCompleted) {
                log("本组请求成功0个，轮转请求下一组");
                // No ad was cached from this group, so the next group is requested; mustCheck is
                // false because the caller is already inside a check and reads the flag below,
                // which this call may have set.
                requestAdaptersByGroup(mGroupId + 1, false);
            }
        }
        log("isRequestComplete isComplete : " + isComplete + " isGroupRequestCompleted " + isGroupRequestCompleted);
        return isGroupRequestCompleted;
    }

    /**
     * 所有轮询组请求完成且全部失败时，延时重新请求
     */
    private void postAllRotaRequestFailTask() {
        // The count is reset by any waterfall load, so the delay grows only across consecutive
        // full-rotation failures.
        allRotaRequestFailCount++;
        // The first argument is 2 to the count times 1000: count 1 gives 2000.0, count 2 gives
        // 4000.0, count 3 gives 8000.0; 11000 is passed as the second argument.
        long delayTime = NumberUtils.toLong(Math.pow(2, allRotaRequestFailCount) * 1000, 11000L);
        log(" 投放全轮转失败 延时任务 postAllRotaRequestFailTask " + delayTime);
        postRequestRunnable(delayTime);
    }

    private void setShowAdapterSecondPrice(AdAdapter showAdapter) {
        if (null == showAdapter) return;

        // Unless maxbid_report resolves to 1 (1 being the value passed as the second argument),
        // both second prices are set to 0 and no price search runs.
        if (NumberUtils.toLong(config.customParams.get("maxbid_report"), 1L) != 1L) {
            showAdapter.setMaxSecondPrice(0.0);
            showAdapter.setMaxSecondPriceBackUp(0.0);
            return;
        }
        // 获取出二价
        double maxSecondPrice = getMaxSecondPrice(showAdapter.getAdPlatId(), showAdapter.getPriceAdzPlat(), showAdapter, false);
        double maxSecondPriceBackUp = getMaxSecondPriceBackUp(showAdapter.getAdPlatId(), showAdapter.getPriceAdzPlat(), showAdapter, false);
        showAdapter.setMaxSecondPrice(maxSecondPrice);
        showAdapter.setMaxSecondPriceBackUp(maxSecondPriceBackUp);
        log("setShowAdapterSecondPrice maxSecondPrice " + maxSecondPrice + " maxSecondPriceBackUp " + maxSecondPriceBackUp);
    }

    /**
     * Result is the largest of three prices: the platform's own second bid price when platId is a
     * max id, the highest cached waterfall price, and a bid or C2S price. Example: cached prices
     * 1.2 and 0.8 with a bid price of 1.0 give 1.2.
     */
    private double getMaxSecondPrice(int platId, int adzPlat, AdAdapter adapter, boolean isShow) {

        double showPlatJhSecondBidPrice = 0;
        if (AdPlatManager.getInstance().isMaxId(platId)) {
            showPlatJhSecondBidPrice = adapter.second_max_bid_price;
        }
        double secondWfPrice = getLoadWfPrice(false, adzPlat);
        boolean getC2SPrice = true;
        // Outside show, a bidding adapter reads C2S prices only when it is an outer C2S show
        // adapter, and a waterfall adapter reads them unless the bid round failed.
        if (isShow) {
            getC2SPrice = !isBidFail() && !isBidLoadSuccess();
        } else {
            if (adapter.isBidding()) {
                getC2SPrice = adapter.isOutPlatC2SShowAdapter();
            } else {
                if (isBidFail()) {
                    getC2SPrice = false;
                } else {
                    getC2SPrice = true;
                }
            }
        }
        double secondBidPrice = getLoadC2SBidOrBidSecondPrice(getC2SPrice, false, adzPlat, adapter);
        log(" getMaxSecondPrice platId " + platId + " adzPlat " + adzPlat + " getC2SPrice " + getC2SPrice + " showPlatJhSecondBidPrice " + showPlatJhSecondBidPrice + " secondWfPrice " + secondWfPrice + " secondBidPrice " + secondBidPrice);
        return Math.max(Math.max(showPlatJhSecondBidPrice, secondWfPrice), secondBidPrice);
    }

    /**
     * Same search as getMaxSecondPrice but for the backup second price, with splitAdzPlatId passed
     * down to separate cached and bid entries of the same ad placement.
     */
    private double getMaxSecondPriceBackUp(int platId, int adzPlat, AdAdapter adapter, boolean isShow) {

        double showPlatJhSecondBidPriceBackUp = 0;
        if (AdPlatManager.getInstance().isMaxId(platId)) {
            showPlatJhSecondBidPriceBackUp = adapter.second_max_bid_price_backup;
        }
        double secondWfPriceBackUp = getLoadWfPrice(true, adzPlat);
        boolean getC2SPrice = false;
        if (isShow) {
            getC2SPrice = !isBidFail() && !isBidLoadSuccess();
        } else {
            if (adapter.isBidding()) {
                getC2SPrice = adapter.isOutPlatC2SShowAdapter();
            } else {
                if (isBidFail()) {
                    getC2SPrice = false;
                } else {
                    getC2SPrice = true;
                }
            }
        }
        double secondBidPriceBackUp = getLoadC2SBidOrBidSecondPrice(getC2SPrice, true, adzPlat, adapter);
        log(" getMaxSecondPriceBackUp platId " + platId + " adzPlat " + adzPlat + " getC2SPrice " + getC2SPrice + " showPlatJhSecondBidPriceBackUp " + showPlatJhSecondBidPriceBackUp + " secondWfPriceBackUp " + secondWfPriceBackUp + " secondBidPriceBackUp " + secondBidPriceBackUp);
        return Math.max(Math.max(showPlatJhSecondBidPriceBackUp, secondWfPriceBackUp), secondBidPriceBackUp);
    }

    /**
     * For the backup price, entries from another ad placement give their full price, and entries
     * from the same placement give only their backup second price, and only when they are max
     * platforms.
     */
    private double getLoadWfPrice(boolean isBackUpSecond, int splitAdzPlatId) {
        double price = 0;
        if (mCacheWfAdapters.isEmpty()) {
            return price;
        }
        List<AdAdapter> tempAdapter = new ArrayList<>(mCacheWfAdapters.values());
        if (isBackUpSecond) { // 备用二价
            for (AdAdapter ad : tempAdapter) {
                if (ad == null) continue;
                if (ad.getPriceAdzPlat() != splitAdzPlatId) {
                    price = Math.max(price, ad.getAdPrice());
                    continue;
                }
                if (ad.isMaxPlat()) {
                    price = Math.max(price, ad.second_max_bid_price_backup);
                }
            }
        } else {
            for (AdAdapter ad : tempAdapter) {
                if (ad == null) continue;
                price = Math.max(price, ad.getAdPrice());
            }
        }
        return price;
    }

    /**
     * bid 或 瀑布流参与二价
     *
     * @param getC2SPrice 是否获取C2S价格
     * @return 二价
     */
    private double getLoadC2SBidOrBidSecondPrice(boolean getC2SPrice, boolean isBackUpSecond, int splitAdzPlatId, AdAdapter curAdapter) {
        double price = 0;
        // Bid prices are read when C2S prices are not wanted, or when a bid round is requesting,
        // loading or has a winner.
        if (!getC2SPrice || isRequestBidStatus() || isLoadBidStatus() || isSuccessBidAd()) {
            List<AdAdapter> adapters = null;
            // The list is copied under its own lock so later bid results cannot disturb the loop.
            synchronized (bidAdapters) {
                adapters = new ArrayList<>(bidAdapters);
            }
            for (AdAdapter adapter : adapters) {
                // Entries need a positive price; in C2S mode they must also be loaded, requested
                // and loaded, and not the winner of a loading round, otherwise they must differ
                // from curAdapter.
                if (adapter != null && (!getC2SPrice || adapter.isLoaded()) && adapter.getAdPrice() > 0 && (getC2SPrice || curAdapter != adapter)
                        && (!getC2SPrice || adapter.isRequestAndLoad() && (!isLoadBidStatus() || adapter != getBidWinAdapter()))) {

                    // 二价获取
                    if (isBackUpSecond) {
                        // An entry from another placement ends the search with its price;
                        // same-placement max platforms add their backup price and the search goes
                        // on.
                        if (adapter.getPriceAdzPlat() != splitAdzPlatId) {
                            price = Math.max(price, adapter.getAdPrice());
                            break;
                        }
                        if (adapter.isMaxPlat()) {
                            price = Math.max(price, adapter.second_max_bid_price_backup);
                        }
                    } else {
                        // The first entry that qualifies gives the price, so the order of
                        // bidAdapters decides the result.
                        price = adapter.getAdPrice();
                        break;
                    }
                }
            }
        }
        return price;
    }

    // 获取瀑布流缓存中加载完毕的且价格最高的平台适配器
    @Override
    protected AdAdapter getWfReadyBestPriceAdapter() {
        // Each pass removes a best adapter that is no longer ready from the cache, so the next
        // pass selects the next best until a ready one is found or the cache is empty.
        AdAdapter wfBestPriceAdapter = null;
        wfBestPriceAdapter = selectAdapter();
        if (wfBestPriceAdapter == null) {
            return null;
        }
        if (isAdsReady(wfBestPriceAdapter)) {
        } else {
            if (mCacheWfAdapters.containsValue(wfBestPriceAdapter)) {
                removeLoadAdapters(wfBestPriceAdapter);
            }
            wfBestPriceAdapter = getWfReadyBestPriceAdapter();
        }
        return wfBestPriceAdapter;
    }

    private void removeLoadAdapters(AdAdapter wfBestPriceAdapter) {
        // Bidding adapters are not taken out of the waterfall cache.
        if (wfBestPriceAdapter.isBidding()) {
            return;
        }
        Iterator<Map.Entry<Double, AdAdapter>> iterator = mCacheWfAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Double, AdAdapter> next = iterator.next();
            // Compares by identity and removes every key that maps to this adapter.
            if (next.getValue() == wfBestPriceAdapter) {
                iterator.remove();
            }
        }
    }

    private void selectSuccessShowAd() {
        log(" selectSuccessShowAd isGroupRequestCompleted : " + isGroupRequestCompleted + " bidStatus " + status);
        // Prices are compared only after the rotation has finished and the bid round has a result:
        // a winner, no bid, a failure or a failed load.
        if (isGroupRequestCompleted && (isSuccessBidAd() || isNoBid() || isBidFail() || isLoadFail())) {
            // 获取缓存中最高价的平台
            int wfPlatId = -1;
            double wfBPrice = 0;
            AdAdapter wfBestPriceAdapter = null;
            if (!mCacheWfAdapters.isEmpty()) {
                wfBestPriceAdapter = getWfReadyBestPriceAdapter();
                if (wfBestPriceAdapter != null) {
                    wfBPrice = wfBestPriceAdapter.getAdPrice();
                    wfPlatId = wfBestPriceAdapter.getAdPlatId();
                }
            }

            // bid价格获取
            int bidPlatId = -1;
            double bidPrice = 0;
            AdAdapter bidBestPriceAdapter = null;
            if (isSuccessBidAd()) {
                bidBestPriceAdapter = getBidWinAdapter();
                if (bidBestPriceAdapter != null) {
                    bidPrice = bidBestPriceAdapter.getAdPrice();
                    bidPlatId = bidBestPriceAdapter.getAdPlatId();
                }
            }

            // 此时bid胜出，加载bid
            if (bidBestPriceAdapter != null && bidPrice > wfBPrice) {
                log(" Bidding win：platId:" + bidPlatId + " price:" + bidPrice);
                // 设置落败平台和落败价格
                if (wfBPrice > bidBestPriceAdapter.getLosePrice()) {
                    bidBestPriceAdapter.setLosePrice(wfBPrice);
                    bidBestPriceAdapter.setLosePlat(wfPlatId);
                }
                loadRealWinBid(bidBestPriceAdapter);
                AdsManager.getInstance().ecpmCallBack(config.adzType, bidPrice);
                return;
            } else { // 瀑布流胜出
                log(" Waterfall win：platId:" + wfPlatId + " price:" + wfBPrice);
                if (isSuccessBidAd()) {
                    notifyBidResult(false, wfBPrice);
                    setBidFalse();
                }
                if (wfBestPriceAdapter != null) {
                    // 设置落败平台和落败价格
                    wfBestPriceAdapter.setLosePrice(bidPrice);
                    wfBestPriceAdapter.setLosePlat(bidPlatId);
                }
                // The ecpm callback gets the price of the winning side, 0 when the cache held no
                // ready ad.
                AdsManager.getInstance().ecpmCallBack(config.adzType, wfBPrice);
            }
        }
    }

    private void showBestPriceAdapter(AdAdapter wfBestPriceAdapter, AdAdapter bidBestPriceAdapter, AdShowListener adShowListener, AdShowView adView) {
        // wf 和 bid 都无可展示广告
        if (wfBestPriceAdapter == null && bidBestPriceAdapter == null) {
            tryAdvanceShowBid(adShowListener, adView);
            return;
        }
        // At show time the bid ad wins ties: bid 1.0 against waterfall 1.0 shows the bid, while
        // bid 0.9 marks the bid round lost and shows the waterfall ad.
        if (bidBestPriceAdapter != null && (wfBestPriceAdapter == null || bidBestPriceAdapter.getAdPrice() >= wfBestPriceAdapter.getAdPrice())) {
            showAdsAdapter(bidBestPriceAdapter, adShowListener, adView);
        } else if (bidBestPriceAdapter != null) {
            log("bid 比价失败");
            setWinAdapter(null);
            setBidFalse();
            showAdsAdapter(wfBestPriceAdapter, adShowListener, adView);
        } else {
            // 无bid胜出，瀑布流与已加载的C2S比价
            showAdsAdapter(GetCompareC2SPricePlat(GetLoadC2SBidAdapter(), wfBestPriceAdapter), adShowListener, adView);
        }
    }

    // wf缓存无 bid对上补充
    private void tryAdvanceShowBid(AdShowListener adShowListener, AdShowView adView) {
        // No waterfall ad is ready, so only a loaded C2S adapter can be shown here.
        AdAdapter adAdapter = GetCompareC2SPricePlat(GetLoadC2SBidAdapter(), null);
        if (adAdapter != null) {
            showAdsAdapter(adAdapter, adShowListener, adView);
        } else {
            adShowListener.onAdFailedToShow("show fail wf无缓存 且 bid 无法展示/提前展示" + " bid status " + status + " mLoadAdapters isEmpty " + mCacheWfAdapters.isEmpty());
        }
    }

    /**
     * Existing templates keep their instance and take the new platform config; new platform ids
     * get a fresh adapter; ids without an adapter class are skipped.
     */
    private void addNewPlatAdapter(List<PlatConfig> adPlatDistribConfigs) {
        log(" adPlatDistribConfigs " + adPlatDistribConfigs.size());
        for (int i = 0; i < adPlatDistribConfigs.size(); i++) {
            PlatConfig config = adPlatDistribConfigs.get(i);
            int platId = config.platId;
            Class adpaterClass = getAdapterClass(platId);
            if (adpaterClass == null) {
                log("addNewPlatAdapter 无此适配器 : " + config.platId);
                continue;
            }
            if (mPlatIdAdapters.containsKey(config.platId)) {
                AdAdapter adAdapter = mPlatIdAdapters.get(config.platId);
                if (adAdapter != null) {
                    adAdapter.reSetConfig(this.config, config);
                    mPlatIdAdapters.put(config.platId, adAdapter);
                }
            } else {
                AdAdapter dauAdsdapter = newDAUAdsdapter(adpaterClass, config);
                if (dauAdsdapter != null) {
                    mPlatIdAdapters.put(config.platId, dauAdsdapter);
                }
            }
        }
        log("addNewPlatAdapter mPlatIdAdapters : " + mPlatIdAdapters);
    }

    /**
     * Swaps in a pending config and clears it, so it is applied once; returns whether a swap
     * happened.
     */
    private boolean updateNewConfig() {
        if (newConfig != null) {
            log("updateNewConfig 配置改变 更新配置");
            config = newConfig;
            newConfig = null;
            return true;
        }
        log("updateNewConfig 配置未变 不更新配置");
        return false;
    }

    /**
     * Templates for platforms missing from the new config are dropped first, then the rest are
     * updated or added, then outer platforms and bid settings follow.
     */
    private void setRequestAdAdapter() {
        // 整理旧的平台适配器
        List<PlatConfig> adPlatDistribConfigs = Collections.synchronizedList(new ArrayList<>(config.adPlatDistribConfigs));
        stopOldPlatAdapter(adPlatDistribConfigs);
        // 整理新的平台适配器
        addNewPlatAdapter(adPlatDistribConfigs);

        // 外广告配置
        addOutPlatAdapter();
        setBidConfig();
    }

    /**
     * An empty outer list clears every outer template; otherwise outer templates are only updated
     * or added.
     */
    private void addOutPlatAdapter() {
        // 整理新的平台适配器
        List<PlatConfig> adPlatDistribConfigs = Collections.synchronizedList(new ArrayList<>(config.outAdPlatDistribConfigs));
        if (adPlatDistribConfigs.isEmpty()) {
            mOutPlatIdAdapters.clear();
        }
        for (int i = 0; i < adPlatDistribConfigs.size(); i++) {
            PlatConfig config = adPlatDistribConfigs.get(i);
            int platId = config.platId;
            Class adpaterClass = getAdapterClass(platId);
            if (adpaterClass == null) {
                log("addOutPlatAdapter 无此适配器 : " + config.platId);
                continue;
            }
            if (mOutPlatIdAdapters.containsKey(config.platId)) {
                AdAdapter adAdapter = mOutPlatIdAdapters.get(config.platId);
                if (adAdapter != null) {
                    adAdapter.reSetConfig(this.config, config);
                }
                mOutPlatIdAdapters.put(config.platId, adAdapter);
            } else {
                AdAdapter dauAdsdapter = newDAUAdsdapter(adpaterClass, config);
                if (dauAdsdapter != null) {
                    mOutPlatIdAdapters.put(config.platId, dauAdsdapter);
                }
            }
        }
        log("addOutPlatAdapter mOutPlatIdAdapters : " + mOutPlatIdAdapters);
    }

    /**
     * Only the template map is changed; adapters already in flight or cached are left alone.
     */
    private void stopOldPlatAdapter(List<PlatConfig> adPlatDistribConfigs) {
        // 只清理移除配置的
        Iterator<Map.Entry<Integer, AdAdapter>> iterator = mPlatIdAdapters.entrySet().iterator();
        Entry:
        while (iterator.hasNext()) {
            Map.Entry<Integer, AdAdapter> next = iterator.next();
            int itPlatKey = next.getKey();
            for (int i = 0; i < adPlatDistribConfigs.size(); i++) {
                PlatConfig config = adPlatDistribConfigs.get(i);
                int platId = config.platId;
                if (itPlatKey == platId) {
                    // A matching id moves on to the next map entry, so only entries with no match
                    // reach the remove below.
                    continue Entry;
                }
            }
            iterator.remove();
        }
    }


    // 请求外层平台
    private void requestAdaptersOutPlat() {
        // Outer platforms are requested apart from the group rotation; each one skips when it is
        // already in flight or cached under its id, whatever its ensure flag.
        if (mOutPlatIdAdapters.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<Integer, AdAdapter>> iterator = mOutPlatIdAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AdAdapter> next1 = iterator.next();
            int platKey = next1.getKey();
            AdAdapter platAdapter = next1.getValue();
            // 已缓存或正在请求中
            if (requestOutWfAdapters.containsKey(platKey) || isCachePlatId(platKey, false)) {
                log(" 兜底平台" + platKey + "已经缓存 或者 正在请求中 ");
            } else {
                Class adpaterClass = getAdapterClass(platKey);
                if (adpaterClass == null) {
                    log(" adpaterClass null platid " + platKey);
                    continue;
                }
                platAdapter.setNewConfig();
                AdAdapter dauAdsdapter = newDAUAdsdapter(adpaterClass, platAdapter.getAdPlatConfig());
                if (dauAdsdapter == null) {
                    log(" newAdapter null platid " + platKey);
                    continue;
                }
                // Outer requests always use the default 9000 ms timeout, not the configured
                // skipOutTime.
                dauAdsdapter.setReqOutTime(REQUEST_TIMEOUT_DEFAULT_VALUE);
                requestOutWfAdapters.put(platKey, dauAdsdapter);
                // A request that fails to start leaves the in-flight map, so the next rotation can
                // try this platform again.
                if (!dauAdsdapter.handle(0)) {
                    requestOutWfAdapters.remove(platKey);
                }
            }
        }
        log("requestAdaptersOutPlat 开始请求兜底平台 ");
    }

    /**
     * A null config counts as having no platforms.
     */
    private boolean isNoPlatConfig(AdzConfig adzConfig) {
        if (adzConfig == null) {
            return true;
        }
        return adzConfig.bidPlatVirIds.isEmpty() && adzConfig.adPlatDistribConfigs.isEmpty() && adzConfig.outAdPlatDistribConfigs.isEmpty();
    }

    private void setRequestTime() {
        // Config values are in seconds. Example: skipOutTime 0.5 becomes 500 ms, which is not
        // above 1000, so 9000 is used.
        skipOutTime = NumberUtils.toInt(config.skipOutTime * 1000.0, REQUEST_TIMEOUT_DEFAULT_VALUE);
        if (skipOutTime <= 1000) { // 须大于1S
            skipOutTime = REQUEST_TIMEOUT_DEFAULT_VALUE;
        }
        // Example: reqOutTime 15 gives 15000 ms and is kept; 10 gives 10000 and is replaced by
        // 11000.
        iReqOutTime = NumberUtils.toInt(config.reqOutTime * 1000.0, ALL_ROTA_TIMEOUT_DEFAULT_VALUE);
        if (iReqOutTime <= 10000) { // <=10s
            iReqOutTime = ALL_ROTA_TIMEOUT_DEFAULT_VALUE;
        }
        log(" iReqOutTime : " + iReqOutTime + "  skipOutTime : " + skipOutTime);
    }

    /**
     * 该缓存池中是否存在 某平台 （判定标准 平台ID，-1 为任意平台）
     */
    private boolean isCachePlatId(int platId, boolean ensure) {
        // platId -1 matches any cached adapter; with ensure set, ensure-flagged entries are passed
        // over.
        Iterator<Map.Entry<Double, AdAdapter>> iterator1 = mCacheWfAdapters.entrySet().iterator();
        while (iterator1.hasNext()) {
            Map.Entry<Double, AdAdapter> next = iterator1.next();
            AdAdapter dauAdsdapter = next.getValue();
            if (dauAdsdapter.getAdPlatId() == platId || platId == -1) {
                if (ensure && dauAdsdapter.getAdPlatConfig().ensure == 1) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    private void log(String message) {
        LogUtil.LogDByDebug(TAG + "-" + AdType + "-" + message);
    }

    /**
     * Tells the adapter being shown that its show time ran out; does nothing when no ad is shown.
     */
    protected Runnable TimeShowRunnable = new Runnable() {
        @Override
        public void run() {
            if (mShowAdapter != null) {
                int platId = mShowAdapter.getAdPlatId();
                log("TimeShowRunnable platId " + platId);
                mShowAdapter.notifyShowTimeOut();
            }
        }
    };

}
