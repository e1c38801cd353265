/*
 * Runs repeated bidding rounds over ad platforms that bid server-to-server (S2S), through BKS
 * remote requests, or client-side (C2S), then hands the top bid on for loading. setBidConfig must
 * run first: it reads the timeout and exploration flags from the ad-zone config, splits platform
 * configs into normal bidding and price-exploration groups (optionally expanding AdMob bidding
 * configs into one copy per tier), and creates or resets the ClusterExploreBidManager.
 * setRequestBid then builds adapters per type and, on a pool thread, starts all three kinds of
 * bids and waits on a three-count latch until each kind has answered or the timeout passes, after
 * which checkBiddingComplete compares the highest bid with selectAdapter's choice. Results for
 * platforms outside platIdList go to the explore manager, which shares the in-flight and cache
 * adapter maps with this controller. isStartRequestBid keeps rounds from overlapping, and closeBid
 * starts the next round.
 */
package com.ads.controllers;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import bidding.BidResult;
import bidding.BidRequest;
import com.common.common.utils.DevLog;
import com.common.common.utils.NumberUtils;
import com.ads.adapters.AdAdapter;
import com.ads.adapters.AdapterRegistry;
import com.jh.biddingkit.remote.RemoteBidCallback;
import com.jh.biddingkit.remote.RemoteBidAction;
import com.jh.controllers.bid.ClusterExploreBidManager;
import com.jh.utils.AdPlatManager;
import com.jh.utils.TimeTaskManager;
import com.jh.utils.ReqLimitManager;
import com.jh.utils.TierParser;
import com.utils.AdsBidType;
import config.PlatConfig;
import config.AdzConfig;
import config.BidPlatConfig;
import explore.AdmobKVExploreConfig;
import explore.ExploreResultHolder;
import threading.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DAUClusterBidController extends BaseBidController {
    /**
     * Matched by isAdmobBiddingPlatId either directly or as the base of a virtual id, e.g. 33705 /
     * 100 = 337.
     */
    private static final int ADMOB_BIDDING_PLAT_ID = 337;
    /**
     * Multiplier for the tier number in a request key; because the platform id is added below it,
     * ids must stay under 100000 so the two parts cannot overlap.
     */
    private static final int ADMOB_KV_REQUEST_KEY_STEP = 100000;
    private static final String TAG = "DAUClusterBidController";
    /**
     * Configs bid on in each round: all configured platforms in normal mode, only the zero-floor
     * ones in explore mode.
     */
    private List<BidPlatConfig> bidConfigs;
    /**
     * Latch for the current round, created on the pool thread and set back to null when the wait
     * ends; remote callbacks compare it with the latch they captured to ignore answers from an
     * earlier round.
     */
    private CountDownLatch countDownLatch;
    private boolean isBidCustomExplore;
    private boolean isBidExplore;
    /**
     * Passed to the explore manager by startBidExplore; nothing in this class assigns it.
     */
    protected double mExploratoryPrice;
    private ClusterExploreBidManager mExploreBidManager;
    /**
     * Platform ids of the normal-bidding configs; notifyBidSuccess and notifyBidLoadComplete use
     * it to decide whether a result belongs to this controller or to the explore manager.
     */
    private List<Integer> platIdList;
    /**
     * Adapters of the current round by bidding type, keyed by platform id; clearCache empties all
     * three at the start of each round.
     */
    ConcurrentHashMap<Integer, AdAdapter> bksAdapters = new ConcurrentHashMap<>();
    ConcurrentHashMap<Integer, AdAdapter> s2sAdapters = new ConcurrentHashMap<>();
    ConcurrentHashMap<Integer, AdAdapter> c2sAdapters = new ConcurrentHashMap<>();
    /**
     * Adapters with a request in flight, shared with the explore manager; canRequestBid skips
     * these ids. C2S adapters enter when created and leave on bid success, S2S adapters enter in
     * loadAdapter and leave in notifyBidLoadComplete.
     */
    protected ConcurrentHashMap<Integer, AdAdapter> requestPlatIdAdapters = new ConcurrentHashMap<>();
    /**
     * Shared with the explore manager; this class only reads and prunes it, through canRequestBid,
     * removeBidCache and checkApiParameter.
     */
    protected ConcurrentHashMap<Integer, AdAdapter> cacheAdapters = new ConcurrentHashMap<>();
    /** Adapters that returned a bid, sorted by price in descending order. */
    List<AdAdapter> bidSuccessAdapters = Collections.synchronizedList(new ArrayList<>());
    /**
     * Explore groups keyed by base platform id; kept between configurations so groupingSamePlat
     * can carry state from the old group into the new one.
     */
    private Map<Integer, ExploreResultHolder> mGroupedMap = new HashMap<>();
    /**
     * Read from "bid_up_explore"; values below 1.0 are replaced by this default.
     */
    private double mBidUpExplore = 1.1;
    /**
     * Bid timeout in seconds, taken from config.bidTimeOut; the round wait adds one second, so
     * 10.0 gives 11000 ms.
     */
    protected double mBidRequestOutTime = 10.0;
    /**
     * Volatile because it is set on the caller's thread and cleared on the pool thread; while
     * true, setRequestBid starts no new round and remote callbacks still accept results.
     */
    public volatile boolean isStartRequestBid = false;

    /**
     * Creates an adapter for each config that passes canRequestBid; the configs are visited in
     * list order.
     */
    private void addBidAdapters(List<BidPlatConfig> configs) {
        for (int i = 0; i < configs.size(); i++) {
            BidPlatConfig bidConfig = configs.get(i);
            if (canRequestBid(bidConfig)) {
                addBidAdapters(bidConfig);
            }
        }
    }

    /**
     * Checks run in order: a platform already in flight or over its request limits is skipped. A
     * cached adapter blocks a new bid only when its config sets "Bidding_Retry" to "1"; otherwise
     * the cached adapter is dropped from the map and the platform bids again.
     */
    private boolean canRequestBid(BidPlatConfig bidConfig) {
        if (requestPlatIdAdapters.containsKey(bidConfig.platformId)) {
            return false;
        }
        if (requestLimit(bidConfig)) {
            return false;
        }
        if (cacheAdapters.containsKey(bidConfig.platformId)) {
            if (TextUtils.equals(bidConfig.customParams.get("Bidding_Retry"), "1")) {
                return false;
            }
            // Removed from the map without finish(), unlike the adapters released in clearCache.
            cacheAdapters.remove(Integer.valueOf(bidConfig.platformId));
        }
        return true;
    }

    /**
     * Runs on the pool thread once the round's wait ends. Because bidSuccessAdapters is kept
     * sorted by descending price, index 0 is the best bid; a best price of 0 or less (for example
     * a C2S instance entered at 0.0) settles the round with no winner.
     */
    private void checkBiddingComplete() {
        if (bidSuccessAdapters.size() == 0) {
            isStartRequestBid = false;
            return;
        }
        if (bidSuccessAdapters.get(0).getAdPrice() > 0.0) {
            AdAdapter highestAdapter = bidSuccessAdapters.get(0);
            highestAdapter.notifyBidPriceHeigh();
            comparePrice(highestAdapter);
        }
        // Reset on both paths so the next setRequestBid can start a round.
        isStartRequestBid = false;
    }

    /**
     * Resets per-round state before a new round. The success list is walked under its own lock
     * because a synchronized list's iterator is not guarded by the list; adapters still held in
     * cacheAdapters or requestPlatIdAdapters are only removed from the list, while all others are
     * finished first.
     */
    private void clearCache() {
        s2sAdapters.clear();
        c2sAdapters.clear();
        bksAdapters.clear();
        synchronized (bidSuccessAdapters) {
            Iterator<AdAdapter> iterator = bidSuccessAdapters.iterator();
            while (iterator.hasNext()) {
                AdAdapter adapter = iterator.next();
                if (adapter != null && !cacheAdapters.containsKey(adapter.getAdPlatId())
                        && !requestPlatIdAdapters.containsKey(adapter.getAdPlatId())) {
                    adapter.finish();
                }
                iterator.remove();
            }
        }
    }

    /**
     * Settles the round between the best bid and the adapter chosen by selectAdapter. Example: bid
     * 2.0 against 1.5 tells the losers 2.0, loads the bid and prunes normal-bidding cache entries;
     * bid 1.0 against 1.5 tells the losers 1.5 and tells the bid it lost to the selected adapter's
     * platform id. Ties go to the bid because the test is >=.
     */
    private void comparePrice(AdAdapter bidAdapter) {
        AdAdapter selectedAdapter = selectAdapter();
        if (selectedAdapter != null) {
            notifyBidResult(Math.max(bidAdapter.getAdPrice().doubleValue(), selectedAdapter.getAdPrice().doubleValue()));
            if (bidAdapter.getAdPrice() >= selectedAdapter.getAdPrice()) {
                loadAdapter(bidAdapter);
                removeBidCache();
                return;
            }
            // On a loss, the cache is pruned only when the selected adapter is not one of this
            // controller's normal-bidding platforms.
            if (!platIdList.contains(selectedAdapter.getAdPlatId())) {
                removeBidCache();
            }
            bidAdapter.receiveBidResult(false, selectedAdapter.getAdPrice(),
                    NumberUtils.getString(selectedAdapter.getAdPlatId()), new HashMap<>());
        } else {
            // With nothing to compare against, the bid wins at its own price.
            notifyBidResult(bidAdapter.getAdPrice());
            loadAdapter(bidAdapter);
        }
    }

    /**
     * Builds bidConfigs and platIdList for the current mode. In explore mode, configs with a floor
     * price are expanded by prepareAdmobKVExploreBidConfigs and grouped by base platform into a
     * new map; the map replaces mGroupedMap only after grouping, because groupingSamePlat reads
     * the old map while the new one is built.
     */
    private void configurationGroup() {
        if (!isBidExplore) {
            // Normal mode uses the config's own list, not a copy.
            bidConfigs = config.bidPlatVirIds;
            platIdList = Collections.synchronizedList(new ArrayList<>());
            for (BidPlatConfig bidConfig : bidConfigs) {
                platIdList.add(Integer.valueOf(bidConfig.platformId));
            }
            log("\u666e\u901a\u6a21\u5f0fbidding");
        } else {
            bidConfigs = Collections.synchronizedList(new ArrayList<>());
            platIdList = Collections.synchronizedList(new ArrayList<>());
            HashMap<Integer, ExploreResultHolder> groupedMap = new HashMap<>();
            List<BidPlatConfig> exploreConfigs = new ArrayList<>();
            // Configs without a floor price bid normally, the rest take part in price exploration
            for (BidPlatConfig bidConfig : config.bidPlatVirIds) {
                if (bidConfig.floorPrice == 0.0) {
                    bidConfigs.add(bidConfig);
                    platIdList.add(Integer.valueOf(bidConfig.platformId));
                    continue;
                }
                exploreConfigs.add(bidConfig);
            }
            List<BidPlatConfig> preparedConfigs = prepareAdmobKVExploreBidConfigs(exploreConfigs);
            for (BidPlatConfig bidConfig : preparedConfigs) {
                groupingSamePlat(bidConfig, groupedMap);
            }
            mGroupedMap = groupedMap;
            printAdmobBiddingExploreGroups(preparedConfigs);
            log("\u63a2\u4ef7\u6a21\u5f0fbidding AdmobKVExplore " + isAdmobKVExploreEnabled()
                    + " \u975e\u63a2\u4ef7\u5e73\u53f0 " + platIdList + " \u63a2\u4ef7\u7ec4 " + mGroupedMap);
        }
    }

    /**
     * True as soon as any tier in the list is already in usedTiers.
     */
    private boolean containsUsedBiddingTier(List<AdmobKVExploreConfig> exploreConfigs, Set<String> usedTiers) {
        for (AdmobKVExploreConfig exploreConfig : exploreConfigs) {
            if (usedTiers.contains(exploreConfig.getTier())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shallow copy: adIdVals, platVirIds and customParams are shared references with the source.
     * admobKVExploreConfig is not copied; the caller sets it.
     */
    private BidPlatConfig copyBiddingConfig(BidPlatConfig source) {
        BidPlatConfig copy = new BidPlatConfig();
        copy.platformId = source.platformId;
        copy.adzPlat = source.adzPlat;
        copy.adIdVals = source.adIdVals;
        copy.adzType = source.adzType;
        copy.isVideoInter = source.isVideoInter;
        copy.rate = source.rate;
        copy.floorPrice = source.floorPrice;
        copy.showTimeOut = source.showTimeOut;
        copy.platVirIds = source.platVirIds;
        copy.timesLimit = source.timesLimit;
        copy.openRtb = source.openRtb;
        copy.materialType = source.materialType;
        copy.platType = source.platType;
        copy.sharePercent = source.sharePercent;
        copy.closeAutoRetry = source.closeAutoRetry;
        copy.reqInter = source.reqInter;
        copy.customParams = source.customParams;
        return copy;
    }

    /**
     * Makes one config copy per tier, with the tier's price as its floor and its own request key.
     * If any key cannot be built the method returns null and the caller keeps the original config,
     * although tiers processed earlier keep the key already set on them.
     */
    private List<BidPlatConfig> createAdmobKVExploreBidConfigs(BidPlatConfig bidConfig,
            List<AdmobKVExploreConfig> exploreConfigs) {
        List<BidPlatConfig> result = new ArrayList<>();
        for (AdmobKVExploreConfig exploreConfig : exploreConfigs) {
            int requestKey = allocateAdmobKVRequestKey(bidConfig.platformId, exploreConfig.getTier());
            if (requestKey == 0) {
                return null;
            }
            BidPlatConfig copy = copyBiddingConfig(bidConfig);
            exploreConfig.setRequestKey(requestKey);
            copy.admobKVExploreConfig = exploreConfig;
            copy.floorPrice = exploreConfig.getPrice();
            result.add(copy);
        }
        return result;
    }

    /**
     * Reuses an existing manager through resetConfig so its state survives reconfiguration, builds
     * one on first use, and drops it when exploration is off. The manager receives the shared
     * in-flight and cache maps and this controller.
     */
    private void createExploreBidManager() {
        if (isBidExplore) {
            ClusterExploreBidManager mExploreBidManager = this.mExploreBidManager;
            if (mExploreBidManager == null) {
                this.mExploreBidManager = new ClusterExploreBidManager(mGroupedMap, requestPlatIdAdapters,
                        cacheAdapters, mBidRequestOutTime, this, AdType, isBidCustomExplore, mBidUpExplore);
            } else {
                mExploreBidManager.resetConfig(mGroupedMap, mBidRequestOutTime, isBidCustomExplore, mBidUpExplore);
            }
        } else {
            this.mExploreBidManager = null;
        }
    }

    /**
     * Collects a BidRequest per adapter; adapters whose handleBidder returns null are left out, so
     * no remote request or result covers them.
     */
    private void createRequestBidder(ConcurrentHashMap<Integer, AdAdapter> adapters,
            ConcurrentHashMap<Integer, BidRequest> bidders) {
        for (Map.Entry<Integer, AdAdapter> entry : adapters.entrySet()) {
            int platId = entry.getKey();
            BidRequest bidder = entry.getValue().handleBidder();
            if (bidder != null) {
                bidders.put(platId, bidder);
            }
        }
    }

    /**
     * Exploration runs only when "bid_custom_explore" or "bid_explore" is 1 and reqOpzRule is 777.
     * Example: bid_up_explore "1.3" gives 1.3, "0.8" falls back to 1.1, and a missing value gives
     * the 1.1 default.
     */
    private void getBidExploreParam() {
        isBidCustomExplore = NumberUtils.getInt(config.customParams.get("bid_custom_explore"), 0) == 1;
        boolean bidExplore = NumberUtils.getInt(config.customParams.get("bid_explore"), 0) == 1;
        isBidExplore = (isBidCustomExplore || bidExplore) && config.reqOpzRule == 777;
        double bidUpExplore = NumberUtils.getDouble(config.customParams.get("bid_up_explore"), 1.1);
        mBidUpExplore = bidUpExplore >= 1.0 ? bidUpExplore : 1.1;
        log("bid_explore " + isBidExplore + " isBidCustomExplore " + isBidCustomExplore + " mBidUpExplore "
                + mBidUpExplore);
    }

    /**
     * Adds one config to the group of its base platform, e.g. 33705 / 100 = 337; ids below 1000
     * are their own base. resetExplore runs for every config added to a group that already existed
     * in mGroupedMap, not just the first.
     */
    private void groupingSamePlat(BidPlatConfig bidConfig, Map<Integer, ExploreResultHolder> groupedMap) {
        // Virtual platform ids (>= 1000) are grouped under their base platform id
        int platformId = bidConfig.platformId;
        if (platformId >= 1000) {
            platformId /= 100;
        }
        if (!groupedMap.containsKey(platformId)) {
            groupedMap.put(platformId, new ExploreResultHolder(platformId));
        }
        if (mGroupedMap.containsKey(platformId)) {
            groupedMap.get(platformId).resetExplore(mGroupedMap.get(platformId));
        }
        // Configs are registered by floor price, so each tier copy from the AdMob expansion lands
        // at its tier price.
        groupedMap.get(platformId).addPlatConfig(bidConfig.floorPrice, bidConfig);
        if (isBidCustomExplore) {
            // Overwritten by each config added, so the last config of a group decides the flag.
            groupedMap.get(platformId).setSupportCustomFloor(isSupportCustomFloor(bidConfig));
        }
    }

    /**
     * && binds tighter than ||: 337 and 33712 (33712 / 100 = 337) match, while 999 does not.
     */
    private boolean isAdmobBiddingPlatId(int platId) {
        return platId == ADMOB_BIDDING_PLAT_ID || platId >= 1000 && platId / 100 == ADMOB_BIDDING_PLAT_ID;
    }

    /**
     * S2S and BKS platforms always support a custom floor; other types only when the base id
     * (virtual ids divided by 100) is 235 or 859.
     */
    private boolean isSupportCustomFloor(BidPlatConfig bidConfig) {
        AdsBidType platIdBidType = getPlatIdBidType(bidConfig.platformId);
        if (platIdBidType == AdsBidType.S2S || platIdBidType == AdsBidType.BKS) {
            return true;
        }
        int platformId = bidConfig.platformId;
        if (platformId >= 1000) {
            platformId /= 100;
        }
        return platformId == 235 || platformId == 859;
    }

    /**
     * Declares the adapter the winner at its own price and starts its load. S2S adapters are
     * marked in flight here; C2S ones were already marked when created.
     */
    private void loadAdapter(AdAdapter adapter) {
        if (adapter.getBiddingType() == AdsBidType.S2S) {
            requestPlatIdAdapters.put(adapter.getAdPlatId(), adapter);
        }
        adapter.receiveBidResult(true, adapter.getAdPrice(), "", null);
        adapter.handle(0);
    }

    private void log(String message) {}

    /**
     * Debug output only: AdMob bidding configs grouped by floor price in ascending order
     * (TreeMap), each shown as {platId=..., tier=..., requestKey=...}; the tier shows "-" for
     * configs that were not expanded into tiers.
     */
    private void printAdmobBiddingExploreGroups(List<BidPlatConfig> configs) {
        if (DevLog.debugEnabled && configs != null && !configs.isEmpty()) {
            TreeMap<Double, List<BidPlatConfig>> priceGroups = new TreeMap<>();
            for (BidPlatConfig bidConfig : configs) {
                if (bidConfig != null && isAdmobBiddingPlatId(bidConfig.platformId)) {
                    if (!priceGroups.containsKey(bidConfig.floorPrice)) {
                        priceGroups.put(bidConfig.floorPrice, new ArrayList<>());
                    }
                    priceGroups.get(bidConfig.floorPrice).add(bidConfig);
                }
            }
            if (priceGroups.isEmpty()) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<Double, List<BidPlatConfig>> entry : priceGroups.entrySet()) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append("{price=");
                builder.append(entry.getKey());
                builder.append(", configs=[");
                List<BidPlatConfig> groupConfigs = entry.getValue();
                for (int i = 0; i < groupConfigs.size(); i++) {
                    BidPlatConfig bidConfig = groupConfigs.get(i);
                    AdmobKVExploreConfig admobKVExploreConfig = bidConfig.admobKVExploreConfig;
                    if (i > 0) {
                        builder.append(", ");
                    }
                    builder.append("{platId=");
                    builder.append(bidConfig.platformId);
                    builder.append(", tier=");
                    builder.append(admobKVExploreConfig == null ? "-" : admobKVExploreConfig.getTier());
                    builder.append(", requestKey=");
                    builder.append(AdPlatManager.getAdmobKVExecutionKey(bidConfig));
                    builder.append('}');
                }
                builder.append("]}");
            }
            log("-AdMob bidding explore groups [" + builder + "]");
        }
    }

    /**
     * Removes cached adapters of normal-bidding platforms while leaving explore ones; removal
     * through the values-view iterator writes through to the ConcurrentHashMap.
     */
    private void removeBidCache() {
        Iterator<AdAdapter> iterator = cacheAdapters.values().iterator();
        while (iterator.hasNext()) {
            AdAdapter adapter = iterator.next();
            if (adapter != null && platIdList.contains(adapter.getAdPlatId())) {
                iterator.remove();
            }
        }
    }

    /**
     * Sorts by descending price, so prices [1.0, 3.0, 2.0] become [3.0, 2.0, 1.0]; equal prices
     * compare as 0, so the stable sort keeps their arrival order.
     */
    private void sortList(List<AdAdapter> adapters) {
        if (adapters.size() < 1) {
            return;
        }
        try {
            Collections.sort(adapters, new Comparator<AdAdapter>() {
                @Override
                public int compare(AdAdapter first, AdAdapter second) {
                    return first.getAdPrice().doubleValue() - second.getAdPrice().doubleValue() > 0.0 ? -1
                            : first.getAdPrice().doubleValue() == second.getAdPrice().doubleValue() ? 0 : 1;
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Sends the BKS requests in one remote action with the round timeout. The latch is captured at
     * call time, so an answer that arrives after the round ended or a new round began is
     * discarded.
     */
    private void startBKSRemoteBid(ConcurrentHashMap<Integer, BidRequest> bidders, AdsBidType type) {
        final CountDownLatch roundLatch = this.countDownLatch;
        new RemoteBidAction(bidders, type, mBidRequestOutTime)
                .startBKSRemoteAction(new RemoteBidCallback() {
            @Override
            public void onAuctionBack(List<BidResult> responses) {
                if (!isStartRequestBid || DAUClusterBidController.this.countDownLatch != roundLatch) {
                    return;
                }
                // Taken from the request map rather than the responses, so platforms that sent no
                // response are still checked below.
                List<Integer> platIds = new ArrayList<>(bidders.keySet());
                if (responses != null) {
                    for (int i = 0; i < responses.size(); i++) {
                        BidResult response = responses.get(i);
                        if (response != null) {
                            // A missing or unparsable platform id yields 0 and the response is
                            // skipped.
                            int platId = NumberUtils.getInt(response.getPlatformId(), 0);
                            if (platId != 0) {
                                AdAdapter adapter = DAUClusterBidController.this.bksAdapters.get(platId);
                                if (adapter != null) {
                                    adapter.onBidResult(response);
                                }
                            }
                        }
                    }
                }
                for (Integer platId : platIds) {
                    AdAdapter adapter = DAUClusterBidController.this.bksAdapters.get(platId);
                    // Adapters still unpriced after the responses are applied, including those
                    // with no response, are recorded with false and do not join the round.
                    if (adapter != null && adapter.getAdPrice() <= 0.0) {
                        adapter.recordAdReqInterReceiveMessage(false);
                    } else if (adapter != null) {
                        // A priced bid joins the round here, before the round is settled;
                        // its price callback reaches the main thread later.
                        notifyBidSuccess(adapter);
                    }
                }
                // One count for the whole BKS group, however many platforms answered.
                if (DAUClusterBidController.this.countDownLatch != null) {
                    DAUClusterBidController.this.countDownLatch.countDown();
                }
            }
        });
    }

    /**
     * Starts client-side bids. An adapter already requesting an instance ad enters the success
     * list at once with price 0.0, so it counts toward C2S completion without a second request.
     */
    private void startRequestC2SBid() {
        for (Map.Entry<Integer, AdAdapter> entry : c2sAdapters.entrySet()) {
            AdAdapter adapter = entry.getValue();
            if (adapter.isRequestingC2SInstanceAds()) {
                adapter.setBidAdPrice(0.0);
                notifyBidSuccess(adapter);
                continue;
            }
            // For C2S, this call starts the client-side bid. The returned BidRequest is not used here.
            adapter.handleBidder();
        }
    }

    /**
     * Same flow as startBKSRemoteBid, but through startRemoteAction and the S2S adapter map; it
     * supplies the latch's S2S count.
     */
    private void startS2SRemoteBid(ConcurrentHashMap<Integer, BidRequest> bidders, AdsBidType type) {
        final CountDownLatch roundLatch = this.countDownLatch;
        new RemoteBidAction(bidders, type, mBidRequestOutTime)
                .startRemoteAction(new RemoteBidCallback() {
            @Override
            public void onAuctionBack(List<BidResult> responses) {
                if (!isStartRequestBid || DAUClusterBidController.this.countDownLatch != roundLatch) {
                    return;
                }
                List<Integer> platIds = new ArrayList<>(bidders.keySet());
                if (responses != null) {
                    for (int i = 0; i < responses.size(); i++) {
                        BidResult response = responses.get(i);
                        if (response != null) {
                            int platId = NumberUtils.getInt(response.getPlatformId(), 0);
                            if (platId != 0) {
                                AdAdapter adapter = DAUClusterBidController.this.s2sAdapters.get(platId);
                                if (adapter != null) {
                                    adapter.onBidResult(response);
                                }
                            }
                        }
                    }
                }
                for (Integer platId : platIds) {
                    AdAdapter adapter = DAUClusterBidController.this.s2sAdapters.get(platId);
                    if (adapter != null && adapter.getAdPrice() <= 0.0) {
                        adapter.recordAdReqInterReceiveMessage(false);
                    } else if (adapter != null) {
                        notifyBidSuccess(adapter);
                    }
                }
                if (DAUClusterBidController.this.countDownLatch != null) {
                    DAUClusterBidController.this.countDownLatch.countDown();
                }
            }
        });
    }

    /**
     * Builds a request key from the platform id and the numeric part of the tier,
     * or returns 0 when the key cannot be built.
     */
    protected int allocateAdmobKVRequestKey(int platId, String tier) {
        int requestKey = 0;
        if (platId > 0 && platId < ADMOB_KV_REQUEST_KEY_STEP && tier != null) {
            try {
                long key = platId + Long.parseLong(tier.substring(1)) * (long) ADMOB_KV_REQUEST_KEY_STEP;
                if (key > 0L && key <= 2147483647L) {
                    requestKey = (int) key;
                }
            } catch (NumberFormatException e) {}
        }
        return requestKey;
    }

    /**
     * Records the shown price and counts shows from non-API platforms in a row; an API platform
     * resets the count, and a negative count is left unchanged. When any API show rule is
     * configured, cached API-platform adapters are dropped and marked as failed loads.
     */
    public void checkApiParameter(@NonNull AdAdapter adapter) {
        showPrice = adapter.getAdPrice();
        boolean apiAdsPlat = AdPlatManager.getInstance().isApiAdsPlat(adapter.getAdPlatId());
        if (apiAdsPlat) {
            this.nonApiShowCount = 0;
        } else {
            int nonApiShowCount = this.nonApiShowCount;
            if (nonApiShowCount >= 0) {
                this.nonApiShowCount = nonApiShowCount + 1;
            }
        }
        AdzConfig config = this.config;
        // "api_show_delay" is in seconds; for video zones a value above 0 (e.g. 1.5 gives 1500 ms)
        // counts as a rule.
        boolean hasApiShowRule = config.adzType == AdapterRegistry.VIDEO
                && NumberUtils.getLong(NumberUtils.getDouble(config.customParams.get("api_show_delay"), -1.0) * 1000.0, -1L) > 0L;
        if (!hasApiShowRule) {
            int interval = NumberUtils.getInt(this.config.customParams.get("api_show_interval"), -1);
            double multiple = NumberUtils.getDouble(this.config.customParams.get("api_show_multiple"), -1.0);
            hasApiShowRule = interval > 0 || multiple > 0.0;
        }
        if (!hasApiShowRule) {
            return;
        }
        // Drop cached API platform ads so the show rules apply to fresh requests
        for (Map.Entry<Integer, AdAdapter> entry : cacheAdapters.entrySet()) {
            Integer key = entry.getKey();
            AdAdapter value = entry.getValue();
            // remove(key, value) succeeds only if the entry still maps to this adapter, so
            // setLoadFail runs at most once per adapter even if another thread touches the map.
            if (AdPlatManager.getInstance().isApiAdsPlat(key) && cacheAdapters.remove(key, value)) {
                value.setLoadFail();
                log(" cacheAdapters remove cache " + key);
            }
        }
    }

    /**
     * Finishes the given adapter only while it is still bidding, then starts the next bid round
     * and exploration unless requests are stopped for lack of network.
     */
    public void closeBid(AdAdapter adapter) {
        if (adapter != null && adapter.isBidding()) {
            adapter.finish();
        }
        if (!TimeTaskManager.getInstance().isStopRequestWithNoNet()) {
            setRequestBid();
            startBidExplore();
        }
    }

    /**
     * Builds an adapter from a bid config: OpenRTB configs pick a class by material and zone type
     * and always bid S2S; others pick a class and bidding type by platform id. Returns null when
     * no class matches or construction fails. The timeout is passed in milliseconds, e.g. 10.0 s
     * gives 10000.
     */
    public AdAdapter createBidAdapter(BidPlatConfig bidConfig) {
        Class<?> adapterClass;
        if (bidConfig.openRtb == 1) {
            adapterClass = getClassByOrtbMaterial(bidConfig.materialType, bidConfig.adzType);
        } else {
            adapterClass = getClassByBidAdPlatId(bidConfig.platformId);
        }
        if (adapterClass == null) {
            return null;
        }
        AdsBidType type = bidConfig.openRtb == 1 ? AdsBidType.S2S : getPlatIdBidType(bidConfig.platformId);
        PlatConfig platConfig = new PlatConfig();
        platConfig.platId = bidConfig.platformId;
        platConfig.rate = NumberUtils.getFloat(bidConfig.rate);
        platConfig.adIdVals = bidConfig.adIdVals;
        platConfig.admobPlatVirIds = bidConfig.platVirIds;
        platConfig.timesLimit = bidConfig.timesLimit;
        platConfig.showOutTime = bidConfig.showTimeOut;
        platConfig.sharePercent = bidConfig.sharePercent;
        platConfig.closeAutoRetry = bidConfig.closeAutoRetry;
        platConfig.platType = bidConfig.platType;
        platConfig.reqInter = bidConfig.reqInter;
        platConfig.adzPlat = bidConfig.adzPlat;
        platConfig.customParams = bidConfig.customParams;
        platConfig.admobKVExploreConfig = bidConfig.admobKVExploreConfig;
        AdAdapter adapter = newDAUAdsdapter(adapterClass, platConfig);
        if (adapter == null) {
            return null;
        }
        adapter.setReqOutTime(NumberUtils.doubleToInt(mBidRequestOutTime * 1000.0));
        adapter.setBiddingType(type);
        adapter.setFloorPrice(bidConfig.floorPrice);
        return adapter;
    }

    /**
     * Enabled only when the config's "AdmobKVExplore" parameter is exactly "1".
     */
    protected boolean isAdmobKVExploreEnabled() {
        AdzConfig config = this.config;
        if (config != null) {
            HashMap<String, String> customParams = config.customParams;
            if (customParams != null && "1".equals(customParams.get("AdmobKVExplore"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when there is no config or no normal bid list, including before setBidConfig has run,
     * which keeps setRequestBid from starting a round.
     */
    public boolean isNoBidConfig() {
        if (config != null) {
            List<BidPlatConfig> bidConfigs = this.bidConfigs;
            if (bidConfigs != null && bidConfigs.size() != 0) {
                return false;
            }
        }
        return true;
    }

    protected AdAdapter newDAUAdsdapter(Class<?> adapterClass, PlatConfig platConfig) {
        return null;
    }

    /**
     * Normal-bidding platforms free their in-flight slot so they can bid again; in explore mode,
     * results for other platforms go to the explore manager.
     */
    public void notifyBidLoadComplete(AdAdapter adapter, boolean success) {
        if (isBidExplore) {
            if (platIdList.contains(adapter.getAdPlatId())) {
                requestPlatIdAdapters.remove(Integer.valueOf(adapter.getAdPlatId()));
            } else {
                ClusterExploreBidManager mExploreBidManager = this.mExploreBidManager;
                if (mExploreBidManager != null) {
                    mExploreBidManager.notifyRequestCompletion(adapter, success);
                }
            }
        } else {
            requestPlatIdAdapters.remove(Integer.valueOf(adapter.getAdPlatId()));
        }
    }

    /** Tells every losing bidder (all but the first) the winning price. */
    public void notifyBidResult(double winPrice) {
        if (bidSuccessAdapters.size() == 0) {
            return;
        }
        for (int i = 1; i < bidSuccessAdapters.size(); i++) {
            AdAdapter adapter = bidSuccessAdapters.get(i);
            // Bidders with no positive price are not told of the result.
            if (!(adapter.getAdPrice() <= 0.0)) {
                adapter.receiveBidResult(false, winPrice,
                        NumberUtils.getString(bidSuccessAdapters.get(i).getAdPlatId()), new HashMap<>());
            }
        }
    }

    /**
     * Routes a priced bid: platforms in platIdList, or every platform when exploration is off,
     * join this round; other platforms go to the explore manager.
     */
    public void notifyBidSuccess(AdAdapter adapter) {
        if (isBidExplore) {
            if (platIdList.contains(adapter.getAdPlatId())) {
                onBidSuccess(adapter);
            } else {
                ClusterExploreBidManager mExploreBidManager = this.mExploreBidManager;
                if (mExploreBidManager != null) {
                    mExploreBidManager.notifyBidCompletion(adapter);
                }
            }
        } else {
            onBidSuccess(adapter);
        }
    }

    /**
     * Synchronized so that adding, sorting and counting see one consistent list. A repeat call for
     * the same adapter does not add it again but still runs the C2S count.
     */
    public synchronized void onBidSuccess(AdAdapter adapter) {
        if (!bidSuccessAdapters.contains(adapter)) {
            bidSuccessAdapters.add(adapter);
            sortList(bidSuccessAdapters);
        }
        // A C2S bid leaves the in-flight map once it answers. Example: with two C2S adapters, the
        // second success brings the count to 2 and releases the latch's C2S count.
        if (adapter.getBiddingType() == AdsBidType.C2S) {
            requestPlatIdAdapters.remove(Integer.valueOf(adapter.getAdPlatId()));
            int c2sCount = 0;
            for (int i = 0; i < bidSuccessAdapters.size(); i++) {
                if (bidSuccessAdapters.get(i).getBiddingType() == AdsBidType.C2S) {
                    c2sCount++;
                }
            }
            // All C2S bidders have answered
            if (c2sCount >= c2sAdapters.size()) {
                CountDownLatch countDownLatch = this.countDownLatch;
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        }
    }

    /**
     * Expands AdMob bidding configs into tier copies. A null list gives an empty list and a
     * disabled flag returns the input unchanged. Each tier may be claimed by one config only: a
     * later config sharing any claimed tier, or one whose keys cannot be built, is kept as is.
     * Tiers are marked used only after expansion succeeds.
     */
    protected List<BidPlatConfig> prepareAdmobKVExploreBidConfigs(List<BidPlatConfig> configs) {
        List<BidPlatConfig> result = new ArrayList<>();
        Set<String> usedTiers = new HashSet<>();
        if (configs == null) {
            return result;
        }
        if (!isAdmobKVExploreEnabled()) {
            return configs;
        }
        for (BidPlatConfig bidConfig : configs) {
            if (bidConfig == null) {
                continue;
            }
            if (!isAdmobBiddingPlatId(bidConfig.platformId)) {
                result.add(bidConfig);
                continue;
            }
            List<AdmobKVExploreConfig> exploreConfigs = TierParser.parse(bidConfig.customParams);
            if (exploreConfigs != null && !containsUsedBiddingTier(exploreConfigs, usedTiers)) {
                List<BidPlatConfig> exploreBidConfigs = createAdmobKVExploreBidConfigs(bidConfig, exploreConfigs);
                if (exploreBidConfigs == null) {
                    result.add(bidConfig);
                    continue;
                }
                for (AdmobKVExploreConfig exploreConfig : exploreConfigs) {
                    usedTiers.add(exploreConfig.getTier());
                }
                result.addAll(exploreBidConfigs);
                continue;
            }
            result.add(bidConfig);
        }
        return result;
    }

    /**
     * Returns true to skip the platform: first the request-count limit, then the request-interval
     * limit; reqInter is cast to int for the interval check.
     */
    public boolean requestLimit(BidPlatConfig bidConfig) {
        if (!ReqLimitManager.getInstance().canReqMaxNum(this.config, bidConfig.timesLimit, bidConfig.platformId)) {
            log(" \u8fbe\u5230\u56db\u7c7b\u9650\u5236\uff1a" + bidConfig.platformId + " \u8df3\u8fc7\u8be5\u5e73\u53f0");
            return true;
        }
        AdPlatManager instance = AdPlatManager.getInstance();
        int platformId = bidConfig.platformId;
        AdzConfig config = this.config;
        if (!instance.canReqInterAd(platformId, config.adzType, config.adzId, (int) bidConfig.reqInter)) {
            log("\u8fbe\u5230\u8bf7\u6c42\u95f4\u9694\u9650\u5236\uff0c\u8df3\u8fc7\u8be5\u5e73\u53f0 " + bidConfig.platformId);
            return true;
        }
        return false;
    }

    public AdAdapter selectAdapter() {
        return null;
    }

    /**
     * Order matters: the timeout and explore flags must be read before grouping, which sets
     * mGroupedMap for the manager. With a null config only the manager step runs, using the
     * current flags.
     */
    public void setBidConfig() {
        AdzConfig config = this.config;
        if (config != null) {
            mBidRequestOutTime = config.bidTimeOut;
            getBidExploreParam();
            configurationGroup();
        }
        createExploreBidManager();
    }

    /**
     * Starts one round unless one is running or nothing is configured. The caches are cleared and
     * adapters created on the calling thread; requests and the wait run on a pool thread.
     */
    public void setRequestBid() {
        if (!isStartRequestBid && !isNoBidConfig()) {
            isStartRequestBid = true;
            clearCache();
            addBidAdapters(bidConfigs);
            ThreadPoolUtils.runOnThreadPool(new Runnable() {
                @Override
                public void run() {
                    // One count each for S2S, BKS and C2S bidding
                    DAUClusterBidController.this.countDownLatch = new CountDownLatch(3);
                    ConcurrentHashMap<Integer, BidRequest> s2sBidders = new ConcurrentHashMap<>();
                    DAUClusterBidController controller = DAUClusterBidController.this;
                    controller.createRequestBidder(controller.s2sAdapters, s2sBidders);
                    // Kinds with nothing to request count down at once so the wait does not run to
                    // its timeout.
                    if (s2sBidders.isEmpty() && DAUClusterBidController.this.countDownLatch != null) {
                        DAUClusterBidController.this.countDownLatch.countDown();
                    }
                    ConcurrentHashMap<Integer, BidRequest> bksBidders = new ConcurrentHashMap<>();
                    DAUClusterBidController bksController = DAUClusterBidController.this;
                    bksController.createRequestBidder(bksController.bksAdapters, bksBidders);
                    if (bksBidders.isEmpty() && DAUClusterBidController.this.countDownLatch != null) {
                        DAUClusterBidController.this.countDownLatch.countDown();
                    }
                    if (DAUClusterBidController.this.c2sAdapters.isEmpty()) {
                        if (DAUClusterBidController.this.countDownLatch != null) {
                            DAUClusterBidController.this.countDownLatch.countDown();
                        }
                    } else {
                        DAUClusterBidController.this.startRequestC2SBid();
                    }
                    if (!s2sBidders.isEmpty()) {
                        DAUClusterBidController.this.startS2SRemoteBid(s2sBidders, AdsBidType.S2S);
                    }
                    if (!bksBidders.isEmpty()) {
                        DAUClusterBidController.this.startBKSRemoteBid(bksBidders, AdsBidType.BKS);
                    }
                    try {
                        // Waits the bid timeout plus one second, e.g. 10.0 s gives 11000 ms; 11000
                        // is also the fallback when conversion fails.
                        DAUClusterBidController.this.countDownLatch.await(NumberUtils.getLong(Double.valueOf(
                                DAUClusterBidController.this.mBidRequestOutTime * 1000.0 + 1000.0), 11000L),
                                TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after all three counts arrive or the wait times out. The latch is
                    // cleared before the round is settled, so callbacks that come later find null
                    // and skip their countdown.
                    DAUClusterBidController.this.countDownLatch = null;
                    DAUClusterBidController.this.checkBiddingComplete();
                }
            });
            // Called right after the round is scheduled, not after it settles.
            reportBidderRequest();
        }
    }

    /**
     * Only in explore mode with a manager; passes mExploratoryPrice as the starting price.
     */
    public void startBidExplore() {
        log("\u542f\u52a8bidding\u63a2\u4ef7 ");
        if (isBidExplore) {
            ClusterExploreBidManager mExploreBidManager = this.mExploreBidManager;
            if (mExploreBidManager != null) {
                mExploreBidManager.startBidExplore(mExploratoryPrice);
            }
        }
    }

    /**
     * Files the new adapter under its bidding type; C2S adapters are also marked in flight at
     * once, and adapters of any other type are dropped.
     */
    private void addBidAdapters(BidPlatConfig bidConfig) {
        AdAdapter adapter = createBidAdapter(bidConfig);
        if (adapter != null) {
            AdsBidType biddingType = adapter.getBiddingType();
            if (biddingType.equals(AdsBidType.S2S)) {
                s2sAdapters.put(bidConfig.platformId, adapter);
            } else if (biddingType.equals(AdsBidType.C2S)) {
                c2sAdapters.put(bidConfig.platformId, adapter);
                requestPlatIdAdapters.put(bidConfig.platformId, adapter);
            } else if (biddingType.equals(AdsBidType.BKS)) {
                bksAdapters.put(bidConfig.platformId, adapter);
            }
        }
    }
}
