/*
 * Runs one ad slot's waterfall: configured platform adapters are grouped by group id and requested
 * group by group, one adapter per second, and each adapter that loads is cached in a price-ordered
 * map keyed by its priority percent. When a group finishes with no new fill the next group is
 * tried; when the last group has been tried or the round times out, a failure is reported and a
 * retry is posted after the request interval. Out-platform adapters are requested alongside group
 * 1, and offline out-platform adapters just before the group round is scheduled. Once the
 * waterfall round and the inherited bid round have both settled, the best cached waterfall ad is
 * compared with the bid winner, and show() later picks between them again, sets second prices on
 * the shown adapter and hands it to the caller. Shared state (the cache, the current group,
 * canRequest and mShowAdapter) is touched both from Handler runnables on the main looper and from
 * adapter callbacks.
 */
package com.ads.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.ads.adapters.AdAdapter;
import com.ads.adapters.AdapterRegistry;
import com.common.common.utils.DevLog;
import com.common.common.utils.NumberUtils;
import com.jh.sdk.AdsRequestManager;
import com.jh.sdk.AdsShowManager;
import com.jh.utils.AdPlatManager;
import com.jh.utils.TimeTaskManager;
import com.utils.AdsBidType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

public class WaterfallBidController extends BaseBidController2 {


    String tag = "DAUGroupController";
    /**
     * Cache of loaded waterfall adapters keyed by getAdPriorityPercent(); the skip-list keeps keys
     * in ascending order, so selectAdapter walks from the lowest key up, and two adapters with the
     * same key cannot both be cached.
     */
    ConcurrentSkipListMap<Double,AdAdapter> waterfallAdapters = new ConcurrentSkipListMap<>();
    /**
     * Every waterfall adapter built from adPlatDistribConfigs, keyed by platform id; each adapter
     * carries its own group id, which requestAdaptersByGroup matches against the group being
     * requested.
     */
    HashMap<Integer, AdAdapter> groupAdapters = new HashMap<>();
    /**
     * Members of the group now being requested, filled by requestAdaptersByGroup and cleared when
     * a round ends; isRequestComplete treats an empty map as no round in progress.
     */
    Map<Integer, AdAdapter> currentGroupAdapters = new ConcurrentHashMap<>();
    /**
     * Staggered request task for the current group; a fresh instance replaces it on every
     * requestAdaptersByGroup call.
     */
    AdapterRequestTask requestTask;
    /**
     * False while a group round is in flight and true once it has ended; it gates retries in
     * DelayRequestAdRunnable and reportPlatformRequest and the final pick in selectSuccessShowAd.
     */
    boolean canRequest = true;
    /**
     * Start of the current round, reset only when group 1 is requested; later groups compare
     * against it for groupTimeout, and the round-failure report receives it.
     */
    long groupStartTime = System.currentTimeMillis();
    /**
     * Round and per-adapter timeouts in milliseconds, derived from config in initAd.
     */
    int groupTimeout ;
    int adapterTimeout ;
    int timeoutMs = 3000;
    /**
     * Group being requested, starting at 1 for each round.
     */
    int currentGroup = 1;
    /**
     * Delay in milliseconds before a retry; initAd keeps it at 5000 or more.
     */
    int requestInterval;
    /**
     * Fallback show timeout in milliseconds, used when no adapter is showing.
     */
    int showTimeout = 4000;
    /**
     * Out-platform adapters whose config is not an offline one, keyed by platform id and requested
     * alongside group 1 with a 90000 ms timeout.
     */
    HashMap<Integer, AdAdapter> outPlatAdapters = new HashMap<>();

    /**
     * 离线平台配置的外部平台
     */
    HashMap<Integer, AdAdapter> offlineOutPlatAdapters = new HashMap<>();
    /**
     * Bound to the main looper in initAd, so every runnable here runs on the main thread; init()
     * must run before any method that posts to it.
     */
    public Handler mHandler;


    /**
     * 是否正在请求广告
     */
    private volatile boolean isRequestAds = false;

    /**
     * Immediate request: drops any pending delayed retry first so the two do not both start a
     * round.
     */
    public Runnable RequestAdRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(DelayRequestAdRunnable);
            requestAdapters();
        }
    };

    /**
     * Delayed retry: skipped when a non-out-platform waterfall ad is already cached or a round is
     * still running.
     */
    public Runnable DelayRequestAdRunnable = new Runnable() {
        @Override
        public void run() {
            if(!isWaterfallLoaded()){
                if(canRequest){
                    requestAdapters();
                }
            }
        }
    };


    /**
     * Replaces any pending retry, so repeated calls leave a single retry requestInterval ms out
     * instead of several.
     */
    private void DelayRequest(){
        mHandler.removeCallbacks(DelayRequestAdRunnable);
        mHandler.postDelayed(DelayRequestAdRunnable,requestInterval);
    }

    /**
     * Watchdog posted adapterTimeout + 2000 ms after a group starts; forces a completion check if
     * adapter callbacks have not already ended the round.
     */
    private Runnable TimeDownRunnable = new Runnable() {
        @Override
        public void run() {
            checkRequestComplete();
        }
    };

    /**
     * 展示超时
     */
    protected Runnable TimeShowRunnable = new Runnable() {
        @Override
        public void run() {
            // Only acts while an ad is still marked as showing; clearing mShowAdapter afterwards
            // lets later picks and groupIsLoad treat that adapter as free again.
            if(mShowAdapter != null){
                mShowAdapter.getAdPlatId();
                mShowAdapter.notifyShowTimeOut();
                // For the NATIVE_OVER slot a show timeout also closes the ad.
                if (config != null && TextUtils.equals("NATIVE_OVER", config.adzCode)) {
                    mShowAdapter.notifyCloseAd();
                }
                mShowAdapter = null;
            }
        }
    };


    /**
     * True when any adapter in the current group has loaded and is not the one showing; used to
     * stop moving to later groups when this group already has usable fill.
     */
    private boolean groupIsLoad(){
        boolean load = false;
        Iterator<Map.Entry<Integer, AdAdapter>> iterator = currentGroupAdapters.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<Integer, AdAdapter> entry = iterator.next();
            AdAdapter adapter = entry.getValue();
            if(adapter.getStateSuccess() && adapter != mShowAdapter){
                load = true;
            }
        }
        return load;
    }

    /**
     * Calls handle(0) on queued adapters one at a time, one second apart, by reposting itself;
     * with three adapters they start at 0 s, 1 s and 2 s, and the run at 3 s finds the queue
     * exhausted and stops reposting.
     */
    private class AdapterRequestTask implements Runnable {

        List<AdAdapter> adapterQueue = new ArrayList<>();
        private int count = 0;

        public void addAdapter(AdAdapter adapter) {
            adapterQueue.add(adapter);
        }

        @Override
        public void run() {
            if (count < adapterQueue.size()) {
                AdAdapter adapter = adapterQueue.get(count);
                count++;
                // A null entry still uses up its one-second slot.
                if(adapter != null){
                    adapter.handle(0);
                }
                mHandler.postDelayed(this, 1000);
            }
        }
    }

    /**
     * initAd reads config, so it runs after the base initialisation.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        initAd(context);
    }


    /**
     * Creates the handler before the null-config check, so posting works even without config, then
     * converts the second-based config values to milliseconds.
     */
    private void initAd(Context context) {
        mHandler = new Handler(Looper.getMainLooper());
        if (config == null) {
            return;
        }
        groupTimeout = new Double(config.reqOutTime * 1000).intValue();
        adapterTimeout = new Double(config.skipOutTime * 1000).intValue();
        // If either timeout is below its threshold, both are replaced: reqOutTime 50 gives 50000,
        // under 100000, so groupTimeout becomes 300000 and adapterTimeout 60000 even when
        // skipOutTime alone would have passed.
        if (adapterTimeout < 30000 || groupTimeout < 100000) {
            adapterTimeout = 60000;   //每一个平台的超时时间小于30000默认使用60000
            groupTimeout = 300000;    //每一组的超时时间小于100000默认使用300000
        }
        requestInterval = new Double(config.reqInterTime*1000).intValue();
        // reqInterTime 3 gives 3000 ms, which is raised to the 5000 ms floor.
        if(requestInterval < 5000){
            requestInterval = 5000;
        }
    }

    /**
     * Applies any pending config and rebuilds adapters unconditionally before the first round;
     * requestAdapters then finds no pending config and does not rebuild a second time.
     */
    public void load() {
        isRequestAds = true;
        updateNewConfig();
        setRequestAdAdapter();
        requestAdapters();
    }

    /**
     * Starts a round: rebuilds adapters only if a new config was pending, fires offline
     * out-platform requests at once, and hands the out-platform and group-1 requests to a time
     * task registered under this object's toString().
     */
    public void requestAdapters() {
        if (updateNewConfig()) {
            setRequestAdAdapter();
        }
        requestOfflineOutPlat();
        TimeTaskManager.getInstance().addTimeTask(toString(), new TimeTaskManager.TimeTaskCallback() {
            @Override
            public void taskTimeDown() {
                //同时请求联运平台和出价平台
                requestAdaptersOutPlat();
                requestAdaptersByGroup(1, true);
            }

        });
    }

    /**
     * Moves a pending config set by reSetConfig into config and clears it, returning true only
     * when a swap happened so callers rebuild adapters once per new config.
     */
    private boolean updateNewConfig() {
        if (newConfig != null) {
            config = newConfig;
            newConfig = null;
            return true;
        }
        return false;
    }

    /**
     * Requests one group and decides what follows. Group 1 starts a new round; later groups give
     * up once groupTimeout has passed since group 1. isCheck is true from requestAdapters and
     * false from isRequestComplete, so a call made inside a completion check does not start a
     * nested completion check.
     */
    public void requestAdaptersByGroup(int group,boolean isCheck){
        // With no waterfall adapters at all, only setRequestBid runs and no group is requested.
        if(groupAdapters.size() < 1){
            setRequestBid();
            return;
        }
        currentGroup = group;
        if(group == 1){
            groupStartTime = System.currentTimeMillis();
            reportRotaRequestAd();
            setRequestBid();
        }else {
            // With the default 300000 ms, group 3 requested 310 s after group 1 is not requested;
            // the timeout is reported and a retry is queued instead.
            if(System.currentTimeMillis() - groupStartTime > groupTimeout){
                //上报请求轮询超时
                reportReqOutAdFail();
                // 如果超过超时时间，不请求adapter
                canRequest = true;
                DelayRequest();
                return;
            }
        }

        // The loop visits every adapter, not only this group's, so maxGroupId ends as the highest
        // group id present.
        currentGroupAdapters.clear();
        Iterator<Map.Entry<Integer, AdAdapter>> iter = groupAdapters.entrySet().iterator();
        int maxGroupId = 1,adapterCount=0,groupCount = 0;
        requestTask = new AdapterRequestTask();
        while (iter.hasNext()){
            Map.Entry<Integer, AdAdapter> val = iter.next();
            int key = val.getKey();
            AdAdapter adapter = val.getValue();
            if(adapter.getAdGroupId()>maxGroupId){
                maxGroupId = adapter.getAdGroupId();
            }
            if(adapter.getAdGroupId() == group){
                groupCount++;
                currentGroupAdapters.put(key, adapter);
                //adapter 尚未请求&&未请求成功&&不是当前展示的广告&&adapter对应的广告位可以请求
                if(!adapter.getStateRequest()&&!adapter.getStateSuccess() && adapter!=mShowAdapter
                        && canRequestApiAds(adapter.getAdPlatId(),adapter.getAdzConfig(),adapter)){
                    // Skips an adapter whose non-empty adIdVals matches an adapter already cached,
                    // so the same ad unit is not loaded twice; an empty adIdVals never matches.
                    boolean sameId = true;
                    for (Double price : waterfallAdapters.keySet()) {
                        AdAdapter tmpAdapter = waterfallAdapters.get(price);
                        if (tmpAdapter == null || tmpAdapter.getAdPlatConfig() == null) {
                            continue;
                        }
                        String adIdVal = adapter.getAdPlatConfig().adIdVals;
                        if (!TextUtils.isEmpty(adIdVal) && adIdVal.equals(tmpAdapter.getAdPlatConfig().adIdVals)) {
                            sameId = false;
                            break;
                        }
                    }
                    if (sameId) {
                        adapterCount++;
                        // Each chosen adapter is marked started before the task reaches it, so
                        // isRequestComplete already counts it as in flight.
                        adapter.setReqOutTime(adapterTimeout);
                        adapter.setStateStart();
                        requestTask.addAdapter(adapter);
                    }
                }
            }
        }

        // At least one adapter started: the round is busy, and the watchdog fires adapterTimeout +
        // 2000 ms later, 62000 ms with the defaults.
        if(adapterCount > 0){
            canRequest = false;
            mHandler.post(requestTask);
            mHandler.postDelayed(TimeDownRunnable, adapterTimeout+2000);
        }else if(groupCount > 0){
            //adapter不满足请求条件（对应的广告位正在请求）。继续请求下一组广告
            canRequest = false;
            // The group has members but none could start. With a single adapter overall sitting in
            // the highest group, or with fill already loaded in this group, the round ends here
            // instead of moving on; otherwise the next group is tried recursively.
            if(maxGroupId == currentGroup && groupAdapters.size() == 1){ //防止出现当前组只有一个平台，执行死循环
                canRequest = true;
                currentGroupAdapters.clear();
                if(isCheck){
                    checkRequestComplete();
                }
                return;
            }else if(groupIsLoad()){
                canRequest = true;
                currentGroupAdapters.clear();
                if(isCheck){
                    checkRequestComplete();
                }
                return;
            }
            requestAdaptersByGroup(currentGroup+1,isCheck);
        }else if(maxGroupId > currentGroup){
            // This group is empty but higher groups exist, so the next one is tried; the recursion
            // ends once currentGroup reaches maxGroupId.
            canRequest = false;
            requestAdaptersByGroup(currentGroup+1,isCheck);
        }else {
            /**
             * 当前处于最后一组且没有可请求的adapter，上报失败并等待间隔后重新请求
             */
            currentGroupAdapters.clear();
            // Every group up to the highest has been tried without starting anything, so the round
            // is reported as failed from groupStartTime and a retry is queued.
            canRequest = true;
            reportRotaRequestAdFail(groupStartTime);
            DelayRequest();

            if(isCheck){
                checkRequestComplete();
            }
        }
    }

    /**
     * Offline out-platform adapters skip the canRequestApiAds check that requestAdaptersOutPlat
     * applies and get a fixed 90000 ms timeout.
     */
    private void requestOfflineOutPlat() {
        if (offlineOutPlatAdapters.size() < 1) {
            return;
        }
        Iterator<Map.Entry<Integer, AdAdapter>> iter = offlineOutPlatAdapters.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, AdAdapter> val = iter.next();
            int key = val.getKey();
            AdAdapter adapter = val.getValue();
            if (!adapter.getStateRequest() && !adapter.getStateSuccess() && adapter != mShowAdapter) {
                adapter.setReqOutTime(90000);
                adapter.handle(0);
            }
        }
    }

    /**
     * Requests each out-platform adapter that is idle, not loaded, not showing and allowed by
     * canRequestApiAds; these run beside the groups and are not tracked in currentGroupAdapters.
     */
    private void requestAdaptersOutPlat() {
        if (outPlatAdapters.size() < 1) {
            return;
        }
        Iterator<Map.Entry<Integer, AdAdapter>> iter = outPlatAdapters.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, AdAdapter> val = iter.next();
            int key = val.getKey();
            AdAdapter adapter = val.getValue();
            if (adapter.getStateRequest() || adapter.getStateSuccess() || adapter == mShowAdapter) {
                continue;
            }
            if (canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig(), adapter)) {
                adapter.setReqOutTime(90000);
                adapter.handle(0);
            }
        }
    }

    /**
     * Decides whether the current group round is over. Loaded adapters are copied into the cache;
     * adapters still started or requesting keep the round open. A finished group with no new fill
     * moves on to the next group, while one with fill ends the round. Returns true once the round
     * has ended, otherwise whether any member has loaded.
     */
    private boolean isRequestComplete() {
        boolean isComplete = true;
        // No group in flight: the round counts as ended, and a retry is queued when no ad is
        // showing and nothing is loaded.
        if (currentGroupAdapters.isEmpty()) {
            canRequest = true;
            if (mShowAdapter == null && !isLoaded() && canRequest) {
                mHandler.removeCallbacks(DelayRequestAdRunnable);
                mHandler.postDelayed(DelayRequestAdRunnable, requestInterval);
            }
            return true;
        }

        Iterator<Map.Entry<Integer, AdAdapter>> iter = currentGroupAdapters.entrySet().iterator();
        boolean isSuccessLoad = false, isRequestComplete = true;
        int count = 0;
        while (iter.hasNext()) {
            Map.Entry<Integer, AdAdapter> val = iter.next();
            int key = val.getKey();
            AdAdapter adapter = val.getValue();
            //判断是否有成功的
            if (adapter.getStateSuccess()) {
                isSuccessLoad = true;
            }
            if (adapter != mShowAdapter && adapter.getStateSuccess()) {
                // The first adapter cached under a key is kept here, whereas onAdLoaded overwrites
                // the key.
                if (!waterfallAdapters.containsKey(adapter.getAdPriorityPercent())) {
                    waterfallAdapters.put(adapter.getAdPriorityPercent(), adapter);
                }
                count++;
            } else {
                //判断是否请求结束
                if (adapter != mShowAdapter && (adapter.getStateRequest() || adapter.getStateStart())) {
                    isRequestComplete = false;
                }
            }
        }
        //判断是否有效请求
        if (isRequestComplete) {
            mHandler.removeCallbacks(TimeDownRunnable);
            // Moving on calls requestAdaptersByGroup with isCheck false; if that starts adapters,
            // canRequest stays false and the method falls through to return isSuccessLoad.
            if (count == 0 ) { //当前组没有成功的，请求下一组
                requestAdaptersByGroup(currentGroup + 1, false);
            } else {
                currentGroupAdapters.clear();
                canRequest = true;
            }

            // Reached with canRequest true only when the round has ended, either here or in the
            // recursive call.
            if (canRequest) {
                if (!waterfallAdapters.isEmpty()) {
                    //请求轮询成功上报
                    reportRotaRequestAdSuccess();
                }
                return isComplete;
            }
        }
        return isSuccessLoad;
    }

    public boolean isRequestAds() {
        return isRequestAds;
    }

    /**
     * 瀑布流缓存中是否有非外部平台的广告
     */
    public boolean isWaterfallLoaded() {
        // Out-platform and offline out-platform fills are not counted, so DelayRequestAdRunnable
        // still retries when only those are cached.
        if (waterfallAdapters != null && waterfallAdapters.size() > 0) {
            for (Map.Entry<Double, AdAdapter> entry : waterfallAdapters.entrySet()) {
                AdAdapter adapter = entry.getValue();
                if (!outPlatAdapters.containsKey(adapter.getAdPlatId()) && !offlineOutPlatAdapters.containsKey(adapter.getAdPlatId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null here; each caller skips storing a null adapter.
     */
    @Override
    public AdAdapter newDAUAdsdapter(Class<?> adapterClass, config.PlatConfig platConfig) {
        return null;
    }

    /**
     * Reconfigures an adapter already known for a platform id in place and creates one for the
     * rest; configs whose adapter class cannot be resolved are skipped.
     */
    private void addNewPlatAdapter(List<config.PlatConfig> dest) {
        for (int i = 0; i < dest.size(); i++) {
            config.PlatConfig platConfig = dest.get(i);
            int platId = platConfig.platId;
            Class<?> onRequestAdClass = getAdapterClass(platId);
            if (onRequestAdClass == null) {
                continue;
            }
            if (groupAdapters.containsKey(platId)) {
                AdAdapter adapter = groupAdapters.get(platId);
                if (config != null && adapter != null) {
                    adapter.reSetConfig(config, platConfig);
                    groupAdapters.put(platId, adapter);
                }
            } else {
                AdAdapter adapter = newDAUAdsdapter(onRequestAdClass, platConfig);
                if (adapter != null) {
                    groupAdapters.put(platId, adapter);
                }
            }
        }
    }

    /**
     * Builds offline out-platform adapters from outAdPlatDistribConfigs, keeping only configs that
     * isOfflineAdPlatDistribConfig accepts; addOutPlatAdapter reads the same list and keeps the
     * others, so each config lands in at most one of the two maps.
     */
    private void addOfflineOutPlatAdapter() {
        List<config.PlatConfig> outAdPlatDistribConfigs = new ArrayList<>();
        if (config != null) {
            List<config.PlatConfig> outAdPlatDistribs = new ArrayList<>(config.outAdPlatDistribConfigs);
            outAdPlatDistribConfigs = Collections.synchronizedList(outAdPlatDistribs);
        }
        // An empty list clears the map; a non-empty list only adds or reconfigures, so entries for
        // platforms no longer listed stay in place.
        if (outAdPlatDistribConfigs.size() == 0) {
            offlineOutPlatAdapters.clear();
        }
        for (int i = 0; i < outAdPlatDistribConfigs.size(); i++) {
            config.PlatConfig platConfig = outAdPlatDistribConfigs.get(i);
            int platId = platConfig.platId;
            Class<?> onRequestAdClass = getAdapterClass(platId);
            if (onRequestAdClass == null) {
                continue;
            }
            if (!isOfflineAdPlatDistribConfig(platConfig)) {
                continue;
            }

            if (offlineOutPlatAdapters.containsKey(platId)) {
                AdAdapter platAdapter = offlineOutPlatAdapters.get(platId);
                if (platAdapter != null && config != null) {
                    platAdapter.reSetConfig(config, platConfig);
                }
                offlineOutPlatAdapters.put(platId, platAdapter);
            } else {
                AdAdapter platAdapter = null;
                platAdapter = newDAUAdsdapter(onRequestAdClass, platConfig);
                if (platAdapter != null) {
                    offlineOutPlatAdapters.put(platId, platAdapter);
                }
            }
        }
    }

    /**
     * Same steps as addOfflineOutPlatAdapter, but keeps the configs that are not offline ones.
     */
    private void addOutPlatAdapter() {
        List<config.PlatConfig> outAdPlatDistribConfigs = new ArrayList<>();
        if (config != null) {
            List<config.PlatConfig> outAdPlatDistribs = new ArrayList<>(config.outAdPlatDistribConfigs);
            outAdPlatDistribConfigs = Collections.synchronizedList(outAdPlatDistribs);
        }
        if (outAdPlatDistribConfigs.size() == 0) {
            outPlatAdapters.clear();
        }
        for (int i = 0; i < outAdPlatDistribConfigs.size(); i++) {
            config.PlatConfig platConfig = outAdPlatDistribConfigs.get(i);
            int platId = platConfig.platId;
            Class<?> onRequestAdClass = getAdapterClass(platId);
            if (onRequestAdClass == null) {
                continue;
            }
            if (isOfflineAdPlatDistribConfig(platConfig)) {
                continue;
            }

            if (outPlatAdapters.containsKey(platId)) {
                AdAdapter platAdapter = outPlatAdapters.get(platId);
                if (platAdapter != null && config != null) {
                    platAdapter.reSetConfig(config, platConfig);
                }
                outPlatAdapters.put(platId, platAdapter);
            } else {
                AdAdapter platAdapter = null;
                platAdapter = newDAUAdsdapter(onRequestAdClass, platConfig);
                if (platAdapter != null) {
                    outPlatAdapters.put(platId, platAdapter);
                }
            }
        }
    }

    /**
     * Stops and removes each group adapter whose platform id is absent from dest; removal goes
     * through the iterator so the HashMap can change mid-loop. With an empty dest, as when config
     * is null, every group adapter is stopped.
     */
    private void stopOldPlatAdapter(List<config.PlatConfig> dest) {
        Iterator<Map.Entry<Integer, AdAdapter>> iter = groupAdapters.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, AdAdapter> val = iter.next();
            int platIdTemp = val.getKey();
            boolean isDiss = true;
            for (int j = 0; j < dest.size(); j++) {
                config.PlatConfig small = dest.get(j);
                int platIdSmall = small.platId;
                if (platIdTemp == platIdSmall) {
                    isDiss = false;
                    break;
                }
            }
            if (isDiss) {
                AdAdapter adapter = val.getValue();
                adapter.stopLoad();
                iter.remove();
            }
        }
    }

    /**
     * Prefers the showing adapter's own timeout and falls back to 4000 ms.
     */
    protected int getShowOutTime() {
        if (mShowAdapter != null) {
            return mShowAdapter.getShowOutTime();
        }
        return showTimeout;
    }

    @Override
    public int getRequestAdsCount() {
        int count = 0;
        for (AdAdapter adapter : new ArrayList<>(groupAdapters.values())) {
            if (adapter != null && adapter.getStateRequest()) {
                count++;
            }
        }
        for (AdAdapter adapter : new ArrayList<>(outPlatAdapters.values())) {
            if (adapter != null && adapter.getStateRequest()) {
                count++;
            }
        }
        for (AdAdapter adapter : bidPlatAdapters.values()) {
            if (adapter != null && adapter.getStateRequest()) {
                count++;
            }
        }
        for (AdAdapter adapter : c2sPlatAdapters.values()) {
            if (adapter != null && adapter.getStateRequest()) {
                count++;
            }
        }
        for (AdAdapter adapter : outC2SPlatAdapters.values()) {
            if (adapter != null && adapter.getStateRequest()) {
                count++;
            }
        }
        return count;
    }


    /**
     * Rebuilds the adapter sets from config: stale group adapters are stopped before new ones are
     * added, then both out-platform maps and the bid config are refreshed. A null config yields an
     * empty list, which stops every group adapter.
     */
    private void setRequestAdAdapter() {
        List<config.PlatConfig> platConfigs = new ArrayList<>();
        if (config != null) {
            List<config.PlatConfig> adPlatConfigs = new ArrayList<>(config.adPlatDistribConfigs);
            platConfigs = Collections.synchronizedList(adPlatConfigs);
        }
        stopOldPlatAdapter(platConfigs);
        addNewPlatAdapter(platConfigs);
        addOutPlatAdapter();
        addOfflineOutPlatAdapter();
        setBidConfig();
    }

    /**
     * Picks the highest-priced cached waterfall adapter, walking keys in ascending order. Keys
     * divided by 100 give bands; on an equal price within one band, the adapter with the lower
     * getShowNumPercent wins. Example: keys 250 and 280 are both band 2, prices 2.0 and 2.0,
     * showNumPercent 30 then 20, so the second replaces the first; with keys 250 and 310 the bands
     * differ and the first stays. Offline-config adapters are passed over when getNetStatus() is
     * true and isOfflineControl() holds.
     */
    @Override
    protected AdAdapter selectAdapter() {
        //把当前保留的adapter按照价格从小到大组合在一起
        List<Double> prices = new ArrayList<>(waterfallAdapters.keySet());
        if (prices.size() < 1) {
            return null;
        }
        //最高价格adapter
        double maxPrice = -1;
        int maxBand = -1;
        AdAdapter bestAdapter = waterfallAdapters.get(prices.get(0));
        // If the first entry is passed over, maxPrice stays -1, so any other adapter with a price
        // of 0 or more replaces it.
        if (isOfflineAdPlatDistribConfig(bestAdapter.getAdPlatConfig()) && TimeTaskManager.getInstance().getNetStatus() && isOfflineControl()) {
            //离线设备不处理
        } else {
            maxPrice = bestAdapter.getAdPrice();
            maxBand = (int) (prices.get(0) / 100);
        }

        for (int i = 1; i < prices.size(); i++) {
            AdAdapter candidate = waterfallAdapters.get(prices.get(i));
            if (isOfflineAdPlatDistribConfig(candidate.getAdPlatConfig()) && TimeTaskManager.getInstance().getNetStatus() && isOfflineControl()) {
                //离线设备不处理
            } else {
                int band = (int) (prices.get(i) / 100);
                double price = candidate.getAdPrice();
                if (price > maxPrice || (maxPrice == price &&
                        (band == maxBand && bestAdapter.getShowNumPercent() > candidate.getShowNumPercent()))) {
                    bestAdapter = candidate;
                    maxPrice = price;
                    maxBand = band;
                }
            }
        }
        // If the first entry was passed over and no later adapter beat it, bestAdapter is still
        // that entry, so it is rejected here.
        if (isOfflineAdPlatDistribConfig(bestAdapter.getAdPlatConfig()) && TimeTaskManager.getInstance().getNetStatus() && isOfflineControl()) {
            return null;
        }
        return bestAdapter;
    }

    /**
     * Returns the best cached adapter that is ready. A chosen adapter that is not ready is evicted
     * from the cache, asked to load again with handle(0), and the search repeats; for non-bidding
     * adapters each pass shrinks the cache by one entry, so it ends with a ready adapter or null.
     */
    @Override
    protected AdAdapter getWfReadyBestPriceAdapter() {
        AdAdapter adapter = selectAdapter();
        if (adapter == null) {
            return null;
        }
        boolean ready = isAdsReady(adapter);
        if (ready) {
            return adapter;
        } else {
            if (waterfallAdapters.containsValue(adapter)) {
                removeLoadAdapters(adapter);
            }
            adapter.handle(0);
            return getWfReadyBestPriceAdapter();
        }
    }

    /**
     * Reports the best price that could be shown now. With a bid win, a ready bid is compared with
     * the best waterfall price (bid 2.0 and waterfall 1.5 give 2.0), and a bid no longer ready is
     * discarded. Otherwise the loaded C2S bid adapter is compared with the waterfall. Returns 0
     * and fires setVideoStateCallBack when neither side has anything; the waterfall lookup may
     * evict and reload stale entries on the way.
     */
    public double getBestCachePrice() {
        printPriceList();
        if (isBidLoadSuccess()) {
            AdAdapter bidAdapter = getBidWinAdapter();
            AdAdapter wfAdapter = getWfReadyBestPriceAdapter();
            if (isAdsReady(bidAdapter)) {
                if (wfAdapter == null) {
                    return bidAdapter.getAdPrice();
                } else {
                    return Math.max(wfAdapter.getAdPrice(), bidAdapter.getAdPrice());
                }
            } else {
                setWinAdapter(null);
                setBidFalse();
                if (wfAdapter == null) {
                    setVideoStateCallBack();
                    return 0;
                } else {
                    return wfAdapter.getAdPrice();
                }
            }
        } else {
            //一分钱出
            AdAdapter bidAdapter = GetLoadC2SBidAdapter();
            AdAdapter wfAdapter = getWfReadyBestPriceAdapter();
            if (bidAdapter == null && wfAdapter == null) {
                setVideoStateCallBack();
                return 0;
            }
            if (bidAdapter == null) {
                return wfAdapter.getAdPrice();
            }
            if (wfAdapter == null) {
                return bidAdapter.getAdPrice();
            }
            return Math.max(wfAdapter.getAdPrice(), bidAdapter.getAdPrice());
        }
    }

    /**
     * Chooses between the best ready waterfall adapter and a ready bid winner; a bid winner that
     * is no longer ready is discarded before the comparison.
     */
    public void show(ShowCallback callback) {
        printPriceList();
        AdAdapter wfAdapter = getWfReadyBestPriceAdapter();
        AdAdapter bidAdapter = null;
        if (isBidLoadSuccess()) {
            AdAdapter bidTemp = getBidWinAdapter();
            if (isAdsReady(bidTemp)) {
                bidAdapter = bidTemp;
            } else {
                setWinAdapter(null);
                setBidFalse();
            }
        }
        showBestPriceAdapter(wfAdapter, bidAdapter, callback);
    }

    /**
     * Result of show(): success carries the shown adapter's price, failure a readable reason.
     */
    public interface ShowCallback {

        void onAdSuccessShow(double price);

        void onAdFailedToShow(String reason);
    }

    /**
     * A bid at or above the waterfall price wins, so bid 3.0 against waterfall 3.0 shows the bid.
     * A lower bid loses and the bid round is reset. With only waterfall fill,
     * GetCompareC2SPricePlat decides between it and any loaded C2S adapter.
     */
    private void showBestPriceAdapter(AdAdapter wfAdapter, AdAdapter bidAdapter, ShowCallback showCallback) {
        if (wfAdapter == null && bidAdapter == null) {
            //都没有的情况下
            tryAdvanceShowBid(showCallback);
        } else {
            if (bidAdapter != null && (wfAdapter == null || bidAdapter.getAdPrice() >= wfAdapter.getAdPrice())) {
                //bid有缓存，wf无缓存或者bid价格大于等于wf价格
                showAdsAdapter(bidAdapter, showCallback);
            } else {
                if (bidAdapter != null) {//bid价格小于wf价格
                    //展示瀑布流，bid回归为失败
                    setWinAdapter(null);
                    setBidFalse();
                    showAdsAdapter(wfAdapter, showCallback);
                } else {
                    //wf的价格有 // 有可能bid为0 但是一分钱出价存在

                    showAdsAdapter(GetCompareC2SPricePlat(GetLoadC2SBidAdapter(), wfAdapter), showCallback);

                }
            }
        }
    }

    /**
     * Used when neither side has fill: shows a loaded C2S adapter if GetCompareC2SPricePlat
     * returns one, otherwise reports failure with the bid status and cache state.
     */
    private void tryAdvanceShowBid(ShowCallback showCallback) {
        //有可能bid为0 但是一分钱出价存在
        AdAdapter bidAdapter = GetCompareC2SPricePlat(GetLoadC2SBidAdapter(), null);
        if (bidAdapter != null) {
            showAdsAdapter(bidAdapter, showCallback);
        } else {
            showCallback.onAdFailedToShow("show fail wf无缓存 且 bid 无法展示/提前展示 bid status " + status + " mLoadAdapters isEmpty " + waterfallAdapters.isEmpty());
        }
    }

    /**
     * Lifecycle calls are forwarded only to the adapter currently showing.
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
     * True when the waterfall cache is non-empty, a bid has loaded or a C2S bid adapter is loaded;
     * unlike isWaterfallLoaded it also counts out-platform fills.
     */
    public boolean isLoaded() {
        return !waterfallAdapters.isEmpty() || isBidLoadSuccess() || GetLoadC2SBidAdapter() != null;
    }

    private boolean isAdsReady(AdAdapter adapter) {
        return adapter != null && adapter.isLoaded();
    }

    /**
     * A waterfall adapter leaves the cache first, so it cannot be picked again and its own price
     * is left out of the second-price search below. mShowAdapter is set before the callback and
     * the actual show, so TimeShowRunnable and groupIsLoad already see it.
     */
    private void showAdsAdapter(AdAdapter adapter, ShowCallback showCallback) {
        if (!adapter.isBidding()) {
            //是MLoadAdapter
            if (waterfallAdapters.containsValue(adapter)) {
                removeLoadAdapters(adapter);
            }
        }
        mShowAdapter = adapter;
        showCallback.onAdSuccessShow(adapter.getAdPrice());
        adapter.addFullScreenView();
        //c2s返回的是bid
        if (adapter.isBidding() && !adapter.isOutPlatC2SShowAdapter()) {
            setBidShowStatus();
        }
        //  提前设置展示时的e2价格
        setShowAdapterSecondPrice(adapter);
        checkApiParameter(adapter);
        adapter.startShowAd();
        // The state callback runs whenever the waterfall cache is empty after the show.
        if (waterfallAdapters.isEmpty()) {
            setVideoStateCallBack();
        }
    }

    /**
     * Sets the second prices reported with the shown ad. When maxbid_report parses to anything
     * other than 1 (toLong is given 1 as fallback), both are zeroed. Otherwise the adapter's own
     * values come from getMaxSecondPrice and getMaxSecondPriceBackUp and are raised to the highest
     * second prices offered by the other slots in the shared cache pool of the slot now showing.
     */
    private void setShowAdapterSecondPrice(AdAdapter adapter) {
        if (adapter == null) {
            return;
        }
        if (NumberUtils.toLong(config.customParams.get("maxbid_report"), 1L) != 1L) {
            adapter.setMaxSecondPrice(0);
            adapter.setMaxSecondPriceBackUp(0);
            return;
        }
        int adPlatId = adapter.getAdPlatId();
        int priceAdzPlat = adapter.getPriceAdzPlat();
        double maxSecondPrice = getMaxSecondPrice(adPlatId, priceAdzPlat, adapter, false);
        double maxSecondPriceBackUp = getMaxSecondPriceBackUp(adapter.getAdPlatId(), adapter.getPriceAdzPlat(), adapter, false);

        String currentAdz = AdsShowManager.getInstance().getCurrentShowAdsCode(config.adzCode);
        //当前播放广告，是否可以绑定其他广告
        HashSet<String> codeSet = AdsRequestManager.getInstance().getIntVideoSharedCachePoolCode(currentAdz);
        if (codeSet != null) {
            //满足条件的，二价pk取最后仲裁前所有会展示的价格中高那一个
            double currentAdPrice = 0;
            // Only an interstitial slot passes its ad price to the scene check; other slots pass
            // 0.
            if (TextUtils.equals(config.adzCode, "INTERSTITAL")) {
                currentAdPrice = adapter.getAdPrice();
            }
            boolean isDisableVideo = false;
            boolean isDisableInt = false;
            //当前播放广告对应的场景是否可以绑定
            if (TextUtils.equals(currentAdz, "INTERSTITAL")) {
                isDisableVideo = !AdsRequestManager.getInstance().currentSceneCanVideoAllToIn1(currentAdPrice);
            }
            if (TextUtils.equals(currentAdz, "VIDEO")) {
                isDisableInt = !AdsRequestManager.getInstance().currentSceneCanIntAllToVideo1();
            }
            log(" setShowAdapterSecondPrice isDisableVideo " + isDisableVideo + " isDisableInt " + isDisableInt);

            // The own slot, empty codes and slot types disabled by the scene checks are skipped;
            // pool values 0.9 and 1.4 against an own 1.1 give maxSecondPrice 1.4.
            for (String code : codeSet) {
                if (TextUtils.equals(code, config.adzCode) ||
                        TextUtils.isEmpty(code) || (isDisableInt && code.contains("INTERSTITAL")) || (isDisableVideo && code.contains("VIDEO"))) {
                    // 排除当前广告位code
                    continue;
                }
                //填充缓存和二价
                HashMap<String, Double> map = AdsRequestManager.getInstance().getIntVideoSecondPrice(adapter, code);
                if (map == null || map.isEmpty()) {
                    //没有找到配置项
                    continue;
                }
                double showPlatSecondPriceTemp = NumberUtils.toDouble(map.get("second_price_max"), 0.0);
                maxSecondPrice = Math.max(showPlatSecondPriceTemp, maxSecondPrice);
                double showPlatSecondPriceBackUpTemp = NumberUtils.toDouble(map.get("second_price_backup"), 0.0);
                maxSecondPriceBackUp = Math.max(showPlatSecondPriceBackUpTemp, maxSecondPriceBackUp);
            }
        }
        adapter.setMaxSecondPrice(maxSecondPrice);
        adapter.setMaxSecondPriceBackUp(maxSecondPriceBackUp);
        log("setShowAdapterSecondPrice maxSecondPrice " + maxSecondPrice + " maxSecondPriceBackUp " + maxSecondPriceBackUp);
    }


    /**
     * 获取 bid二价
     */
    private double getMaxSecondPrice(int adPlatId, int priceAdzPlat, AdAdapter adapter, boolean isFetchC2S) {
        // The second price is the largest of three values: the adapter's own second_max_bid_price
        // when its platform isMaxId, the highest cached waterfall price, and a bid-side price.
        // With 0.8, 1.2 and 0.5 the result is 1.2.
        double showPlatJhSecondBidPrice = 0;
        //是否是最高排序，是 则直接使用 adapter的二价，低于拿wfCache的 二价来pk
        if (AdPlatManager.getInstance().isMaxId(adPlatId)) {
            showPlatJhSecondBidPrice = adapter.second_max_bid_price;
        }
        double secondWfPrice = getLoadWfPrice(false, priceAdzPlat);
        // Outside callers (isFetchC2S) take the C2S price only while the bid round has neither
        // failed nor loaded; for a shown bid adapter only an out-platform C2S one takes it, and
        // for a shown waterfall adapter any state but bid failure does.
        boolean getC2SPrice = true;
        if (isFetchC2S) {
            getC2SPrice = !(isBidFail() || isBidLoadSuccess());
        } else {
            if (adapter.isBidding()) {
                getC2SPrice = adapter.isOutPlatC2SShowAdapter();
            } else {
                //bid loosefail不拿
                getC2SPrice = !isBidFail();
            }
        }
        double secondBidPrice = getLoadC2SBidOrBidSecondPrice(getC2SPrice, false, priceAdzPlat, adapter);
        log(" getMaxSecondPrice platId " + adPlatId + " adzPlat " + priceAdzPlat + " getC2SPrice " + getC2SPrice + " showPlatJhSecondBidPrice " + showPlatJhSecondBidPrice + " secondWfPrice " + secondWfPrice + " secondBidPrice " + secondBidPrice);
        return Math.max((Math.max(showPlatJhSecondBidPrice, secondWfPrice)), secondBidPrice);
    }

    /**
     * Non-backup mode returns the highest cached price. Backup mode takes the price of adapters on
     * another adzPlat, and for adapters on the same adzPlat only a max platform's backup second
     * price. An empty cache gives 0.
     */
    private double getLoadWfPrice(boolean isBackUp, int adzPlat) {
        if (waterfallAdapters.isEmpty()) {
            return 0;
        }
        double showPlatJhSecondBidPrice = 0;

        //避免遍历时 waterfallAdapters 被修改
        List<AdAdapter> ads = new ArrayList<>(waterfallAdapters.values());
        if (!isBackUp) {
            for (AdAdapter adapter : ads) {
                if (adapter == null) {
                    continue;
                }
                showPlatJhSecondBidPrice = Math.max(showPlatJhSecondBidPrice, adapter.getAdPrice());
            }
            return showPlatJhSecondBidPrice;
        }
        for (AdAdapter adapter : ads) {
            if (adapter == null) {
                continue;
            }
            //adp 竞价 ，直接取广告位的价格
            if (adapter.getPriceAdzPlat() != adzPlat) {
                showPlatJhSecondBidPrice = Math.max(showPlatJhSecondBidPrice, adapter.getAdPrice());
            } else {
                //  取自己的backup
                if (adapter.isMaxPlat()) {
                    showPlatJhSecondBidPrice = Math.max(showPlatJhSecondBidPrice, adapter.second_max_bid_price_backup);
                }
            }
        }

        return showPlatJhSecondBidPrice;
    }

    //  获取 e 3的价格
    private double getLoadC2SBidOrBidSecondPrice(boolean getC2SPrice, boolean isBackUp, int adzPlat, AdAdapter currentAdapter) {
        // Bid-side price for the second-price search; when C2S prices are wanted but no bid is
        // requesting, loading or won, there is nothing to price.
        if (getC2SPrice && !isRequestBidStatus() && !isLoadBidStatus() && !isSuccessBidAd()) {
            return 0;
        }
        double bidPrice = 0;
        //c2s不支持回传二价，直接使用它的价格
        List<AdAdapter> bidAds;
        // bidAdapters is copied under its own lock so the loop works on a stable list.
        synchronized (bidAdapters) {
            bidAds = new ArrayList<>(bidAdapters);
        }
        for (AdAdapter adapter : bidAds) {
            if (adapter == null) {
                continue;
            }
            if (getC2SPrice && !adapter.isLoaded()) {
                continue;
            }
            if (adapter.getAdPrice() <= 0) {
                continue;
            }
            boolean isCurrent = currentAdapter == adapter;
            if (!getC2SPrice && isCurrent) {
                continue;
            }
            // For C2S prices an adapter must have been requested and loaded, and the current bid
            // winner is left out while the bid is loading.
            if (getC2SPrice && (!adapter.isRequestAndLoad() || ((isLoadBidStatus() && adapter == getBidWinAdapter()))))
                continue;
            // Non-backup mode returns the first qualifying adapter in list order, not the highest.
            if (!isBackUp) {
                return adapter.getAdPrice();
            }
            // Backup mode returns at the first adapter from another adzPlat, taking the larger of
            // its price and the backups gathered so far: a same-plat max adapter with backup 0.4
            // followed by another-plat adapter at 1.0 returns 1.0.
            if (adapter.getPriceAdzPlat() != adzPlat) {
                return Math.max(bidPrice, adapter.getAdPrice());
            } else {
                //  是该广告位投放的, 竞价平台 bid一价
                //    比较 自己的backup二价
                if (adapter.isMaxPlat()) {
                    bidPrice = Math.max(bidPrice, adapter.second_max_bid_price_backup);
                }
            }
        }
        return bidPrice;
    }

    /**
     * Backup counterpart of getMaxSecondPrice, built from the adapter's own backup value, the
     * backup-mode waterfall price and the backup-mode bid price, with the same C2S rules.
     */
    private double getMaxSecondPriceBackUp(int adPlatId, int priceAdzPlat, AdAdapter adapter, boolean isFetchC2S) {
        double showPlatJhSecondBidPriceBackUp = 0;
        //是否是最高排序，是 则直接使用 adapter的二价，低于拿wfCache的 二价来pk
        if (AdPlatManager.getInstance().isMaxId(adPlatId)) {
            showPlatJhSecondBidPriceBackUp = adapter.second_max_bid_price_backup;
        }

        double secondWfPriceBackUp = getLoadWfPrice(true, priceAdzPlat);
        boolean getC2SPrice = false;
        if (isFetchC2S) {
            getC2SPrice = !isBidFail() && !isBidLoadSuccess();
        } else {
            if (adapter.isBidding()) {
                getC2SPrice = adapter.isOutPlatC2SShowAdapter();
            } else {
                //bid loosefail不拿
                getC2SPrice = !isBidFail();
            }
        }
        double secondBidPriceBackUp = getLoadC2SBidOrBidSecondPrice(getC2SPrice, true, priceAdzPlat, adapter);
        log(" getMaxSecondPriceBackUp platId " + adPlatId + " adzPlat " + priceAdzPlat + " getC2SPrice " + getC2SPrice + " showPlatJhSecondBidPriceBackUp " + showPlatJhSecondBidPriceBackUp + " secondWfPriceBackUp " + secondWfPriceBackUp + " secondBidPriceBackUp " + secondBidPriceBackUp);

        return Math.max((Math.max(showPlatJhSecondBidPriceBackUp, secondWfPriceBackUp)), secondBidPriceBackUp);
    }


    /**
     * Forwards a bid adapter's price to the base bid round.
     */
    public void onAdBidPrice(AdAdapter adsAdapter) {
        super.notifyBidAdapterLoad(adsAdapter);
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Frees the show slot. A closed bid adapter ends the base bid round, while an out-platform C2S
     * adapter only finishes itself.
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
     * Waterfall adapters feed the group completion check; every other bidding type reports a
     * failed load to the bid round.
     */
    public void onAdFailedToLoad(AdAdapter adapter, String error) {

        if (adapter.getBiddingType() == AdsBidType.WTF) {
            checkRequestComplete();
        } else {
            onBidLoad(adapter, false);
        }

    }

    /**
     * A loaded waterfall adapter is cached at once, replacing any adapter with the same priority
     * key, and then the round is checked. Out-platform C2S loads are ignored here; other bidding
     * types report success to the bid round.
     */
    public void onAdLoaded(AdAdapter adapter) {
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            waterfallAdapters.put(adapter.getAdPriorityPercent(), adapter);
            checkRequestComplete();
        } else if (adapter.isOutPlatC2SShowAdapter()) {
            return;
        } else {
            onBidLoad(adapter, true);
        }
    }

    /**
     * Discards its message, so log calls produce no output.
     */
    private void log(String message) {
    }

    /**
     * Debug-only dump of waterfall and bid prices as platId=price pairs; a max platform with
     * success details gets its own platId==details line.
     */
    private void printPriceList() {
        if (!DevLog.debugEnabled) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (AdAdapter adsAdapter : waterfallAdapters.values()) {
            if (adsAdapter == null) {
                continue;
            }
            List<HashMap<String, Object>> successPlats = adsAdapter.getMaxPriceSuccessPlat();
            log(" mLoadAdapters adsAdapter.isMaxPlat() " + adsAdapter.isMaxPlat() + " getMaxPriceSuccessPlat " + (successPlats == null ? 0 : successPlats.size()));
            if (adsAdapter.isMaxPlat()) {
                List<HashMap<String, Object>> bidDetailLs = adsAdapter.getMaxPriceSuccessPlat();
                if (bidDetailLs == null) {
                    sb.append(adsAdapter.getAdPlatId());
                    sb.append("=");
                    sb.append(adsAdapter.getAdPrice());
                    sb.append(" ");
                } else {
                    StringBuilder sb1 = new StringBuilder();
                    for (HashMap<String, Object> detail : bidDetailLs) {
                        if (detail != null) {
                            sb1.append(detail);
                            sb1.append(" ");
                        }
                    }
                    sb.append("\n");
                    sb.append(adsAdapter.getAdPlatId());
                    sb.append("==");
                    sb.append(sb1);
                    sb.append("\n");
                }
            } else {
                sb.append(adsAdapter.getAdPlatId());
                sb.append("=");
                sb.append(adsAdapter.getAdPrice());
                sb.append(" ");
            }
        }
        log(" printPriceList mLoadAdapters size " + waterfallAdapters.size() + " mBidLoadAdapters size " + bidAdapters.size());
        StringBuilder sb1 = new StringBuilder();
        for (AdAdapter adsAdapter : bidAdapters) {
            if (adsAdapter == null) {
                continue;
            }
            List<HashMap<String, Object>> successPlats = adsAdapter.getMaxPriceSuccessPlat();
            log(" mLoadAdapters adsAdapter.isMaxPlat() " + adsAdapter.isMaxPlat() + " getMaxPriceSuccessPlat " + (successPlats == null ? 0 : successPlats.size()));
            if (adsAdapter.isMaxPlat()) {
                List<HashMap<String, Object>> bidDetailLs = adsAdapter.getMaxPriceSuccessPlat();
                if (bidDetailLs == null) {
                    sb1.append(adsAdapter.getAdPlatId());
                    sb1.append("=");
                    sb1.append(adsAdapter.getAdPrice());
                    sb1.append(" ");
                } else {
                    StringBuilder sb2 = new StringBuilder();
                    for (HashMap<String, Object> detail : bidDetailLs) {
                        if (detail != null) {
                            sb2.append(detail);
                            sb2.append(" ");
                        }
                    }
                    sb1.append("\n");
                    sb1.append(adsAdapter.getAdPlatId());
                    sb1.append("==");
                    sb1.append(sb2);
                    sb1.append("\n");
                }
            } else {
                sb1.append(adsAdapter.getAdPlatId());
                sb1.append("=");
                sb1.append(adsAdapter.getAdPrice());
                sb1.append(" ");
            }
        }

        log(" 当前 bid 轮转状态：" + status);

        log(" wfPrice " + sb);
        log(" bidPrice " + sb1);

    }


    /**
     * Returns without change for bidding adapters; otherwise removes, through the iterator, every
     * entry holding this exact instance.
     */
    private void removeLoadAdapters(AdAdapter adapter) {
        if (adapter.isBidding()) {
            return;
        }
        Iterator<Map.Entry<Double, AdAdapter>> iter = waterfallAdapters.entrySet().iterator();
        while (iter.hasNext()) {
            AdAdapter adsAdapter = iter.next().getValue();
            if (adsAdapter == adapter) {
                iter.remove();
            }
        }
    }


    /**
     * Final pick after a round: runs only once the waterfall round is over and the bid side is
     * settled (won, no bid, bid failed or load failed). A bid strictly above the waterfall price
     * wins and is loaded for real; a tie goes to the waterfall, unlike showBestPriceAdapter.
     * Example: waterfall 1.2 on platform 5 and bid 1.5, so the bid wins with lose price 1.2 and
     * lose platform 5, and the ECPM callback gets 1.5.
     */
    private void selectSuccessShowAd() {
        if(!canRequest){
            return;
        }
        if (!isSuccessBidAd() && !isNoBid() && !isBidFail() && !isLoadFail()) {
            //出价广告bid状态正常才能进入选择逻辑
            return;
        }

        AdAdapter wfAdapter = null;
        AdAdapter bidAdapter = null;
        double bidPrice = 0, wfPrice = 0;
        int wfPlat = -1, bidPlat = -1;
        if (!waterfallAdapters.isEmpty()) {
            AdAdapter bestPrice = getWfReadyBestPriceAdapter();
            if (bestPrice != null) {
                wfAdapter = bestPrice;
                wfPrice = bestPrice.getAdPrice();
                wfPlat = bestPrice.getAdPlatId();
            } else {
                setVideoStateCallBack();
            }
        }
        if (isSuccessBidAd()) {
            AdAdapter bid = getBidWinAdapter();
            if (bid != null) {
                bidAdapter = bid;
                bidPrice = bid.getAdPrice();
                bidPlat = bid.getAdPlatId();
            }
        }

        // The lose price only rises: a bid already holding a higher lose price keeps it.
        if (bidAdapter != null && bidPrice > wfPrice) {
            if (wfPrice > bidAdapter.getLosePrice()) {
                bidAdapter.setLosePrice(wfPrice);
                bidAdapter.setLosePlat(wfPlat);
            }
            loadRealWinBid(bidAdapter);
            if (this.config != null) {
                AdsManager.getInstance().ecpmCallBack(config.adzType, bidPrice);
            }
        } else {
            if (isSuccessBidAd()) {
                notifyBidResult(false, wfPrice);
                setBidFalse();
            }
            // The waterfall adapter's lose price is the bid price, or 0 with platform -1 when no
            // bid won.
            if (wfAdapter != null) {
                wfAdapter.setLosePrice(bidPrice);
                wfAdapter.setLosePlat(bidPlat);
            }
            if (this.config != null) {
                AdsManager.getInstance().ecpmCallBack(config.adzType, wfPrice);
            }
        }
    }

    /**
     * Interstitial slots only retry after load() has been called; other slot types always may. The
     * retry is posted with zero delay, so it runs on a later main-looper turn rather than inline.
     */
    @Override
    public void reportPlatformRequest() {
        super.reportPlatformRequest();
        if ((config != null && config.adzType == AdapterRegistry.INTERSTITIAL ? isRequestAds : true) && !isLoaded() && canRequest) {
            mHandler.removeCallbacks(DelayRequestAdRunnable);
            mHandler.postDelayed(DelayRequestAdRunnable,0);
        }
    }

    /**
     * The new config is only stored as pending and takes effect at the next round. If the current
     * config had no platforms at all, the new one has some, and requests are enabled for its slot
     * code, a round starts at once.
     */
    @Override
    public void reSetConfig(config.AdzConfig config) {
        newConfig = config;
        if(isNoPlatConfig(this.config) && !isNoPlatConfig(newConfig) && AdsRequestManager.getInstance().isRequestAds(newConfig.adzCode)){
            requestAdapters();
        }
    }


    /**
     * Reads int_api_offline_control or rv_api_offline_control by slot type; only the exact value
     * "1" enables it, and slot types other than interstitial and video never do.
     */
    private boolean isOfflineControl() {
        String apiOfflineControl = "";
        if (config.adzType == AdapterRegistry.INTERSTITIAL) {
            apiOfflineControl = "int_api_offline_control";
        } else if (config.adzType == AdapterRegistry.VIDEO) {
            apiOfflineControl = "rv_api_offline_control";
        }
        if (TextUtils.isEmpty(apiOfflineControl)) {
            return false;
        }
        String custom_params_value = config.customParams.get(apiOfflineControl);
        return !TextUtils.isEmpty(custom_params_value) && custom_params_value.equals("1");
    }
    /**
     * && binds tighter than ||, so this is true for a null config or for one whose three platform
     * lists are all empty.
     */
    private boolean isNoPlatConfig(config.AdzConfig config) {
        return config == null || config.bidPlatVirIds.isEmpty() && config.adPlatDistribConfigs.isEmpty() && config.outAdPlatDistribConfigs.isEmpty();
    }

    /**
     * Shared entry for load callbacks, load failures and the watchdog; the final pick runs only
     * when isRequestComplete returns true.
     */
    @Override
    public void checkRequestComplete(){
        if(isRequestComplete()){
            selectSuccessShowAd();
        }
    }

    /**
     * Second-price map offered to another slot's query, computed with the outside-caller C2S
     * rules; returns null when maxbid_report is not 1.
     */
    public HashMap<String, Double> getIntToVideoPrice(AdAdapter adapter) {
        if (adapter == null) {
            return null;
        }
        if (NumberUtils.toLong(config.customParams.get("maxbid_report"), 1L) == 1L) {
            double maxSecondPrice = getMaxSecondPrice(adapter.getAdPlatId(), adapter.getPriceAdzPlat(), adapter, true);
            double maxSecondPriceBackUp = getMaxSecondPriceBackUp(adapter.getAdPlatId(), adapter.getPriceAdzPlat(), adapter, true);
            HashMap<String, Double> maps = new HashMap<>();
            //设置价格这相关信息
            maps.put("second_price_max", maxSecondPrice);
            maps.put("second_price_backup", maxSecondPriceBackUp);
            printPriceList();
            return maps;
        } else {
            return null;
        }
    }

    /**
     * Same result as getIntToVideoPrice, exposed through the base-class override.
     */
    @Override
    public HashMap<String, Double> getIntVideoSecondPrice(AdAdapter adapter) {
        if (adapter == null) {
            return null;
        }
        if (NumberUtils.toLong(config.customParams.get("maxbid_report"), 1L) == 1L) {
            double maxSecondPrice = getMaxSecondPrice(adapter.getAdPlatId(), adapter.getPriceAdzPlat(), adapter, true);
            double maxSecondPriceBackUp = getMaxSecondPriceBackUp(adapter.getAdPlatId(), adapter.getPriceAdzPlat(), adapter, true);
            HashMap<String, Double> maps = new HashMap<>();
            //设置价格这相关信息
            maps.put("second_price_max", maxSecondPrice);
            maps.put("second_price_backup", maxSecondPriceBackUp);
            printPriceList();
            return maps;
        } else {
            return null;
        }
    }

    /**
     * 记录展示价格与非API展示次数，开启API展示策略时移除瀑布流中的API缓存
     */
    public void checkApiParameter(@NonNull AdAdapter adapter) {
        // nonApiShowCount resets to 0 after an API-platform show and counts up after every other
        // show; a negative value is left unchanged.
        this.showPrice = adapter.getAdPrice();
        this.videoApiRequestEnabled = false;
        if (AdPlatManager.getInstance().isApiAdsPlat(adapter.getAdPlatId())) {
            this.nonApiShowCount = 0;
        } else if (this.nonApiShowCount >= 0) {
            this.nonApiShowCount++;
        }
        // For video, a positive api_show_delay in seconds selects the delay strategy (1.5 gives
        // 1500 ms); otherwise a positive api_show_interval or api_show_multiple selects the
        // interval strategy. Either one evicts API-platform entries from the waterfall cache and
        // marks them failed.
        if (config.adzType == AdapterRegistry.VIDEO
                || config.adzType == AdapterRegistry.NATIVE
                || config.adzType == AdapterRegistry.INTERSTITIAL) {
            boolean useDelayStrategy = false;
            if (config.adzType == AdapterRegistry.VIDEO) {
                double apiDelayMs = NumberUtils.toLong(NumberUtils.toDouble(config.customParams.get("api_show_delay"), -1.0) * 1000, -1L);
                useDelayStrategy = apiDelayMs > 0;
            }
            boolean useIntervalIfNotDelay = false;
            if (!useDelayStrategy) {
                //使用间隔策略
                int intervalCount = NumberUtils.toInt(config.customParams.get("api_show_interval"), -1);
                double multiple = NumberUtils.toDouble(config.customParams.get("api_show_multiple"), -1.0);
                useIntervalIfNotDelay = intervalCount > 0 || multiple > 0;
            }
            if (useDelayStrategy || useIntervalIfNotDelay) {
                for (Map.Entry<Double, AdAdapter> entry : waterfallAdapters.entrySet()) {
                    Double ecpm = entry.getKey();
                    AdAdapter adsAdapter = entry.getValue();
                    if (AdPlatManager.getInstance().isApiAdsPlat(adsAdapter.getAdPlatId())) {
                        //有可能在调用delay时，缓存已经被key达到移除
                        if (waterfallAdapters.remove(ecpm, adsAdapter)) {
                            adsAdapter.setLoadFail();
                            log(" 移除缓存 ： " + adsAdapter.getAdPlatId());
                        }
                    }
                }
            }
        }
    }


}
