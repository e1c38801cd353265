/*
 * Runs one bidding round across S2S, BKS and C2S bidding adapters built from the bid platform
 * configs, then picks the highest-priced adapter as winner, tracking progress in one status field.
 * setRequestBid starts a round: clearCache resets the previous round, addBidAdapter fills one map
 * per bidding type, and a pool thread sends the requests and waits on a latch with one count per
 * type. Every priced or finished adapter passes through notifyBidAdapterLoad into the price-sorted
 * bidAdapters, and checkBiddingComplete takes its head as winner. onBidLoad handles the winner's
 * load outcome and can fall back to another loaded adapter, while GetCompareC2SPricePlat weighs a
 * ready C2S adapter against a non-bidding one.
 */
package com.ads.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.common.common.utils.NumberUtils;
import com.ads.adapters.AdAdapter;
import com.jh.biddingkit.remote.RemoteBidAction;
import com.jh.biddingkit.remote.RemoteBidCallback;
import com.utils.AdsBidType;

import bidding.BidRequest;
import bidding.BidResult;
import config.BidPlatConfig;
import config.PlatConfig;
import threading.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 控制竞价逻辑的控制类
 */
public class NativeGroupBidController extends BaseBidController {
    /**
     * Latch for the current round, created with count 3 on the pool thread and set to null once
     * the wait ends; remote callbacks compare it with the reference they captured, so responses
     * from an earlier round or arriving after the wait are dropped.
     */
    private CountDownLatch countDownLatch;

    /**
     * Taken from config.bidPlatVirIds in setBidConfig; null or empty makes isNoBidConfig true, and
     * setRequestBid then only sets NOBID.
     */
    private List<BidPlatConfig> bidConfigs;
    /**
     * Current winner; clearCache never finishes this instance, and closeBid finishes and clears
     * it.
     */
    private AdAdapter winAdapter = null;
    protected String TAG = " DAUNativeGroupController ";

    /**
     * Gates most calls: setRequestBid starts a round only from DEFAULT, NOBID, LOAD_FAIL, BID_FIL,
     * SHOW, CLOSE or LOAD_SUC, and onBidLoad acts only in LOAD.
     */
    protected com.utils.AdsBidStatus status = com.utils.AdsBidStatus.DEFAULT;
    /**
     * Bound to the main looper in init.
     */
    protected Handler mHandler;
    /**
     * Adapters of this round keyed by platform id, one map per bidding type, filled by
     * addBidAdapter and cleared by clearCache; a second config with the same platform id replaces
     * the earlier adapter.
     */
    ConcurrentHashMap<Integer, AdAdapter> bksAdapters = new ConcurrentHashMap<>();
    ConcurrentHashMap<Integer, AdAdapter> s2sAdapters = new ConcurrentHashMap<>();
    /**
     * Its size is the number of C2S reports notifyBidAdapterLoad waits for before counting down
     * the C2S share of the latch.
     */
    ConcurrentHashMap<Integer, AdAdapter> c2sAdapters = new ConcurrentHashMap<>();
    /**
     * Adapters that have reported in, kept sorted highest price first, so index 0 is the winner
     * candidate and index 1 gives the loss price; clearCache iterates it while holding its lock,
     * as a synchronized list requires for iteration.
     */
    List<AdAdapter> bidAdapters = Collections.synchronizedList(new ArrayList<AdAdapter>());

    /**
     * Timeout in seconds; times 1000 it is each adapter's request timeout, and plus 500 ms the
     * round's wait limit. setBidConfig raises values of 5 or less to 10.
     */
    protected double mBidRequestOutTime = 10;

    /**
     * Flags marking that each bidding type has reported back; clearCache resets all three.
     */
    private boolean isS2SBack = false;
    private boolean isBKSBack = false;
    private boolean isC2SBack = false;

    /**
     * Builds one adapter per config and files it by bidding type. The first entry of bidAdapters,
     * which after clearCache can only be the kept previous winner, is not rebuilt: with a kept
     * winner on platform 7, a config with platformId 7 is skipped.
     */
    private void addBidAdapter(List<BidPlatConfig> bidPlatConfigs) {
        int reportPlatId = -1;
        if (!bidAdapters.isEmpty() && bidAdapters.get(0) != null) {
            reportPlatId = bidAdapters.get(0).getAdPlatId();
        }
        for (int i = 0; i < bidPlatConfigs.size(); i++) {
            BidPlatConfig bidPlatConfig = bidPlatConfigs.get(i);
            int plateId = bidPlatConfig.platformId;
            if (plateId == reportPlatId) {
                continue;
            }
            Class creator = null;
            // An openRtb config picks its class by material and adzone type and is always bid as
            // S2S; other configs pick class and bidding type by platform id.
            if (bidPlatConfig.openRtb == 1) {
                creator = getClassByOrtbMaterial (bidPlatConfig.materialType,bidPlatConfig.adzType);
            } else {
                creator = getClassByBidAdPlatId (plateId);
            }

            // A config with no matching class is skipped without any status change.
            if (null == creator) {
                continue;
            }
            AdsBidType adsBidType = null;
            if (bidPlatConfig.openRtb == 1) {
                adsBidType = AdsBidType.S2S;
            }else{
                adsBidType = getPlatIdBidType(bidPlatConfig.platformId);
            }
            PlatConfig platConfig = new PlatConfig();
            platConfig.platId = bidPlatConfig.platformId;
            platConfig.rate = NumberUtils.parseRate(bidPlatConfig.rate);
            platConfig.adIdVals = bidPlatConfig.adIdVals;
            platConfig.admobPlatVirIds = bidPlatConfig.platVirIds;
            platConfig.timesLimit = bidPlatConfig.timesLimit;
            platConfig.showOutTime = bidPlatConfig.showTimeOut;
            platConfig.sharePercent = bidPlatConfig.sharePercent;
            platConfig.platType = bidPlatConfig.platType;
            platConfig.reqInter = bidPlatConfig.reqInter;
            platConfig.adzPlat = bidPlatConfig.adzPlat;
            AdAdapter adapter = newDAUAdsdapter(creator, platConfig);
            if (adapter != null) {
                // Seconds to milliseconds, e.g. 10 becomes 10000.
                adapter.setReqOutTime(NumberUtils.doubleToInt(mBidRequestOutTime*1000));
                adapter.setBiddingType(adsBidType);
                adapter.setFloorPrice(bidPlatConfig.floorPrice);
                // Status moves to REQUEST only when at least one adapter is filed; with none filed
                // the previous status stays.
                if (adsBidType.equals(AdsBidType.S2S)) {
                    s2sAdapters.put(bidPlatConfig.platformId, adapter);
                    setBidStatus(com.utils.AdsBidStatus.REQUEST);
                } else if (adsBidType.equals(AdsBidType.C2S)) {
                    c2sAdapters.put(bidPlatConfig.platformId, adapter);
                    setBidStatus(com.utils.AdsBidStatus.REQUEST);
                } else if (adsBidType.equals(AdsBidType.BKS)) {
                    bksAdapters.put(bidPlatConfig.platformId, adapter);
                    setBidStatus(com.utils.AdsBidStatus.REQUEST);
                }
            }
        }
    }

    /**
     * Settles the round from the sorted list: empty, or a top price of 0 or less, gives BID_FIL;
     * otherwise the top adapter wins and is told the second's platform and price. With prices 3.2,
     * 2.5 and 1.0 the 3.2 adapter wins with loss price 2.5; here the second's price is recorded
     * even if it is 0.
     */
    private void checkBiddingComplete() {
        if (bidAdapters.isEmpty()) {
            setBidStatus(com.utils.AdsBidStatus.BID_FIL);
            return;
        }
        double adPrice = bidAdapters.get(0).getAdPrice();
        if (adPrice > 0) {
            AdAdapter maxAdapter = bidAdapters.get(0);
            setWinAdapter(maxAdapter);
            if (bidAdapters.size() > 1) {
                AdAdapter secondAdapter = bidAdapters.get(1);
                if (secondAdapter != null) {
                    int tplat = secondAdapter.getAdPlatId();
                    double tprice = secondAdapter.getAdPrice();
                    maxAdapter.setLosePlat(tplat);
                    maxAdapter.setLosePrice(tprice);
                }
            }
            maxAdapter.notifyBidPriceHeigh();
            setBidStatus(com.utils.AdsBidStatus.RESULT);
        } else {
            setBidStatus(com.utils.AdsBidStatus.BID_FIL);
        }
    }

    /**
     * Resets flags and maps, and empties bidAdapters except the previous winner, which stays only
     * when the last load succeeded and its platform id matches. Removed adapters are finished
     * unless they are winAdapter or on the platform being shown, so an ad on screen is not torn
     * down.
     */
    private void clearCache() {
        isBKSBack = false;
        isS2SBack = false;
        isC2SBack = false;
        s2sAdapters.clear();
        c2sAdapters.clear();
        bksAdapters.clear();

        synchronized (bidAdapters) {
            Iterator<AdAdapter> iter = bidAdapters.iterator();
            while (iter.hasNext()) {
                AdAdapter adapter = iter.next();
                if (isBidLoadSuccess() && adapter != null && getBidWinAdapter() != null
                        && getBidWinAdapter().getAdPlatId() == adapter.getAdPlatId()) {
                    log(" 保留上次竞价胜利平台 platId： " + adapter.getAdPlatId());
                } else {
                    if (adapter != null && adapter != winAdapter &&  adapter.getAdPlatId() != getShowPlatId()) {
                        adapter.finish();
                    }
                    iter.remove();
                }
            }
        }
    }

    private void log(String s) {
    }

    /**
     * Sorts by price, highest first; Collections.sort is stable, so equal prices keep their
     * arrival order, and an exception from a comparison is swallowed.
     */
    private void sortList(List<AdAdapter> baseAdapters) {
        if (baseAdapters.size() < 1) {
            return;
        }

        try {
            Collections.sort(baseAdapters, new Comparator<AdAdapter>() {
                @Override
                public int compare(AdAdapter adapter1, AdAdapter adapter2) {
                    // A positive difference puts adapter1 first, so 2.0 sorts before 1.5; equal
                    // double values compare as 0.
                    if ((adapter1.getAdPrice() - adapter2.getAdPrice()) > 0) {
                        return -1;
                    } else if (adapter1.getAdPrice().doubleValue() == adapter2.getAdPrice().doubleValue()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Sends the BKS requests through RemoteBidAction and, in the callback, applies each result to
     * its adapter by platform id. Every requested platform is then either recorded as a failed
     * receive (price 0 or less) or added to bidAdapters, and the BKS share of the latch is counted
     * down once.
     */
    private void startBKSRemoteBid(final ConcurrentHashMap<Integer, BidRequest> requests, AdsBidType adsBidType) {
        final CountDownLatch roundLatch = countDownLatch;
        new RemoteBidAction(requests, adsBidType, mBidRequestOutTime).startBKSRemoteAction(new RemoteBidCallback() {
            @Override
            public void onAuctionBack(List<BidResult> list) {
                // Ignores a callback from an earlier round, and any callback after the wait ended,
                // since the field is then null.
                if (countDownLatch != roundLatch) {
                    return;
                }
                // Taken from the requests, not the results, so a platform missing from the
                // response is still handled in the loop below.
                List<Integer> platIds = new ArrayList<>(requests.keySet());
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        BidResult result = list.get(i);
                        if (result == null) {
                            continue;
                        }
                        // An unparseable platform id becomes 0 and that result is skipped.
                        int platId = NumberUtils.parseInt(result.getPlatformId(), 0);
                        if (platId == 0) {
                            continue;
                        }
                        AdAdapter adapter = bksAdapters.get(platId);
                        if (adapter != null) {
                            adapter.onBidResult(result);
                        }
                    }
                }
                for (Integer platId : platIds) {
                    AdAdapter adapter = bksAdapters.get(platId);
                    if (adapter != null) {
                        if (adapter.getAdPrice() <= 0) {
                            adapter.recordAdReqInterReceiveMessage(false);
                        } else {
                            notifyBidAdapterLoad(adapter);
                        }
                    }
                }
                isBKSBack = true;
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        });
    }

    /**
     * For each C2S adapter either starts its own bidding via handleBidder, or, when the show
     * limit, the request interval or a running instance request blocks it, sets price 0 and
     * reports it at once, so the C2S count in notifyBidAdapterLoad can still reach the map size.
     */
    private void startRequestC2SBid() {
        Set<Map.Entry<Integer, AdAdapter>> entries = c2sAdapters.entrySet();
        for (Map.Entry<Integer, AdAdapter> entry : entries) {
            isC2SBack = false;
            int platId = entry.getKey();
            AdAdapter adapter = entry.getValue();
            if (!adapter.canShowFourLimit()) {
                adapter.setBidAdPrice(0);
                notifyBidAdapterLoad(adapter);
                continue;
            }
            if (!adapter.canReqInterAd()) {
                adapter.setBidAdPrice(0);
                notifyBidAdapterLoad(adapter);
                continue;
            }
            if (adapter.isRequestingC2SInstanceAds()) {
                adapter.setBidAdPrice(0);
                notifyBidAdapterLoad(adapter);
                continue;
            }
            adapter.handleBidder();
        }
    }

    /**
     * Same flow as startBKSRemoteBid, but through startRemoteAction and the s2sAdapters map.
     */
    private void startS2SRemoteBid(final ConcurrentHashMap<Integer, BidRequest> requests, AdsBidType adsBidType) {
        final CountDownLatch roundLatch = countDownLatch;
        new RemoteBidAction(requests, adsBidType, mBidRequestOutTime).startRemoteAction(new RemoteBidCallback() {
            @Override
            public void onAuctionBack(List<BidResult> list) {
                if (countDownLatch != roundLatch) {
                    return;
                }
                List<Integer> platIds = new ArrayList<>(requests.keySet());
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        BidResult result = list.get(i);
                        if (result == null) {
                            continue;
                        }
                        int platId = NumberUtils.parseInt(result.getPlatformId(), 0);
                        if (platId == 0) {
                            continue;
                        }
                        AdAdapter adapter = s2sAdapters.get(platId);
                        if (adapter != null) {
                            adapter.onBidResult(result);
                        }
                    }
                }
                for (Integer platId : platIds) {
                    AdAdapter adapter = s2sAdapters.get(platId);
                    if (adapter != null) {
                        if (adapter.getAdPrice() <= 0) {
                            adapter.recordAdReqInterReceiveMessage(false);
                        } else {
                            // A priced bid joins the round here, before the round is settled;
                            // its price callback reaches the main thread later.
                            notifyBidAdapterLoad(adapter);
                        }
                    }
                }
                isS2SBack = true;
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        });
    }

    /**
     * A ready C2S bidding adapter is compared against a non-bidding one. The C2S adapter is taken
     * when it is higher, or when highAdapter is missing or itself bidding. When taken, it leaves
     * bidAdapters and c2sAdapters, and it is shown as an out-of-platform C2S adapter. Otherwise
     * highAdapter is returned.
     */
    protected AdAdapter GetCompareC2SPricePlat(AdAdapter c2sAdapter, AdAdapter highAdapter) {
        // A C2S adapter that is null or not bidding leaves highAdapter as the result, with no list
        // changes.
        if (c2sAdapter != null && c2sAdapter.isBidding()) {
            if (highAdapter != null && !highAdapter.isBidding()) {
                double bestPrice = c2sAdapter.getAdPrice();
                double highPrice = highAdapter.getAdPrice();
                // Equal prices keep highAdapter.
                if (bestPrice > highPrice) {
                    //1、删除C2S
                    bidAdapters.remove(c2sAdapter);
                    c2sAdapters.remove(c2sAdapter.getAdPlatId());

                    //2、找最新的胜利平台
                    if (isSuccessBidAd()) {
                        // No adapter left means no winner and the round turns to BID_FIL.
                        if (bidAdapters.isEmpty()) {
                            //2.1。没有胜利
                            setWinAdapter(null);
                            setBidFalse();
                        } else if (c2sAdapter == getBidWinAdapter()) {
                            //2.2。需要修改胜利
                            AdAdapter maxAdapter = bidAdapters.get(0);
                            double price = maxAdapter.getAdPrice();
                            if (price > 0) {
                                //a.有胜利
                                if (bidAdapters.size() >= 2) {
                                    AdAdapter secondAdapter = bidAdapters.get(1);
                                    double tprice = secondAdapter.getAdPrice();
                                    if (tprice > 0) {
                                        maxAdapter.setLosePlat(secondAdapter.getAdPlatId());
                                        maxAdapter.setLosePrice(tprice);
                                    }
                                }
                                maxAdapter.notifyBidPriceHeigh();
                                setWinAdapter(maxAdapter);
                            } else {
                                setWinAdapter(null);
                                setBidFalse();
                            }
                        }
                    }
                    // highAdapter becomes the losing bid only if it is not below the loss price
                    // already recorded.
                    if (highAdapter.getAdPrice() >= c2sAdapter.getLosePrice()) {
                        c2sAdapter.setLosePrice(highAdapter.getAdPrice());
                        c2sAdapter.setLosePlat(highAdapter.getAdPlatId());
                    }
                    // Marked as an out-of-platform C2S adapter, loaded with handle(0), and told it
                    // won at its own price.
                    c2sAdapter.setIsOutPlatC2SShowAdapter(true);
                    c2sAdapter.handle(0);
                    c2sAdapter.checkReceiveBidResult(true,c2sAdapter.getAdPrice(),"wtf",new HashMap<String, String>());
                    return c2sAdapter;
                } else {
                    return highAdapter;
                }
            } else {
                //1、删除C2S
                bidAdapters.remove(c2sAdapter);
                c2sAdapters.remove(c2sAdapter.getAdPlatId());

                //2、找最新的胜利平台
                if (isSuccessBidAd()) {
                    if (bidAdapters.isEmpty()) {
                        //2.1。没有胜利
                        setWinAdapter(null);
                        setBidFalse();
                    } else if (c2sAdapter == getBidWinAdapter()) {
                        //2.2。需要修改胜利
                        AdAdapter maxAdapter = bidAdapters.get(0);
                        double price = maxAdapter.getAdPrice();
                        if (price > 0) {
                            //a.有胜利
                            if (bidAdapters.size() >= 2) {
                                AdAdapter secondAdapter = bidAdapters.get(1);
                                double tprice = secondAdapter.getAdPrice();
                                if (tprice > 0) {
                                    maxAdapter.setLosePlat(secondAdapter.getAdPlatId());
                                    maxAdapter.setLosePrice(tprice);
                                }
                            }
                            maxAdapter.notifyBidPriceHeigh();
                            setWinAdapter(maxAdapter);
                        } else {
                            setWinAdapter(null);
                            setBidFalse();
                        }
                    }
                }
                c2sAdapter.setLosePrice(0);
                c2sAdapter.setLosePlat(-1);
                c2sAdapter.setIsOutPlatC2SShowAdapter(true);
                c2sAdapter.handle(0);
                c2sAdapter.checkReceiveBidResult(true,c2sAdapter.getAdPrice(),"wtf",new HashMap<String, String>());

                return c2sAdapter;
            }
        } else {
            return highAdapter;
        }
    }
    /**
     * In REQUEST, LOAD or RESULT, walks bidAdapters in price order to the first adapter that is
     * requested and loaded, skipping the current winner while in LOAD. That first match is
     * returned if its price is above 0; otherwise the result is null, since later entries are not
     * higher priced.
     */
    public AdAdapter GetLoadC2SBidAdapter() {
        if (isRequestBidStatus() || isLoadBidStatus() || isSuccessBidAd()) {
            for (int i = 0; i < bidAdapters.size(); i++) {
                AdAdapter adapterBase = bidAdapters.get(i);
                if (adapterBase != null && adapterBase.isRequestAndLoad() && adapterBase.isLoaded()) {
                    if (isLoadBidStatus() && adapterBase == getBidWinAdapter()) {

                    } else {
                        if (adapterBase.getAdPrice() > 0) {
                            return adapterBase;
                        } else {
                            return null;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Called after each round with isBidFail as the second argument; it has no body here.
     */
    public void checkRequestComplete(long reqTime, boolean isFinalReq) {
    }

    public void closeBid() {
        this.setBidStatus(com.utils.AdsBidStatus.CLOSE);
        if (winAdapter != null) {
            winAdapter.finish();
            winAdapter = null;
        }
    }

    public AdAdapter getBidWinAdapter() {
        return winAdapter;
    }

    /**
     * -1 when nothing is being shown; clearCache uses this to avoid finishing the shown adapter.
     */
    public int getShowPlatId() {
        return mShowAdapter == null ? -1 : mShowAdapter.getAdPlatId();
    }

    /**
     * Returns null here, so onBidLoad takes its branch without an instance price comparison.
     */
    protected AdAdapter getWfReadyBestPriceAdapter() {
        return null;
    }

    @Override
    public void init(Context context) {
        // The handler is made before the base init runs.
        mHandler = new Handler(Looper.getMainLooper());
        super.init(context);
    }

    public boolean isBidFail() {
        return status == com.utils.AdsBidStatus.BID_FIL;
    }

    public boolean isBidLoadSuccess() {
        return status == com.utils.AdsBidStatus.LOAD_SUC;
    }

    protected boolean isLoadBidStatus() {
        return status == com.utils.AdsBidStatus.LOAD;
    }

    public boolean isLoadFail() {
        return status == com.utils.AdsBidStatus.LOAD_FAIL;
    }

    /**
     * DEFAULT counts as no bid too, so a controller that never started a round reports true.
     */
    public boolean isNoBid() {
        return (status == com.utils.AdsBidStatus.NOBID)
                || (status == com.utils.AdsBidStatus.DEFAULT);
    }

    public boolean isNoBidConfig() {
        return config == null
                || (bidConfigs == null || bidConfigs.isEmpty());
    }

    protected boolean isRequestBidStatus() {
        return status == com.utils.AdsBidStatus.REQUEST;
    }

    public boolean isSuccessBidAd() {
        return status == com.utils.AdsBidStatus.RESULT;
    }

    /**
     * Status moves to LOAD before the load is queued, so onBidLoad, which ignores calls outside
     * LOAD, accepts the outcome; handle(0) runs on the thread pool, not the caller's thread.
     */
    protected void loadRealWinBid(final AdAdapter adapter) {
        if (adapter == null) {
            return;
        }
        setBidStatus(com.utils.AdsBidStatus.LOAD);
        ThreadPoolUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                adapter.handle(0);
            }
        });
    }

    /**
     * Returns null here, and addBidAdapter skips a null adapter.
     */
    public AdAdapter newDAUAdsdapter(Class<?> adapterClass, PlatConfig platConfig) {
        return null;
    }

    /**
     * Synchronized because remote callbacks, C2S adapters and the request thread can all report
     * in. An adapter is added once, with the list re-sorted, and a repeat call only reruns the C2S
     * count.
     */
    public synchronized void notifyBidAdapterLoad(AdAdapter adapterBase) {
        if (!bidAdapters.contains(adapterBase)) {
            bidAdapters.add(adapterBase);
            sortList(bidAdapters);
        }

        if (adapterBase.getBiddingType() == AdsBidType.C2S) {
            int biddingSize = 0;
            for (int i = 0; i < bidAdapters.size(); i++) {
                AdAdapter base = bidAdapters.get(i);
                if (base.getBiddingType() == AdsBidType.C2S && c2sAdapters.get(base.getAdPlatId()) == base) {
                    biddingSize = biddingSize + 1;
                }
            }
            // The C2S count completes only once every adapter in c2sAdapters has been passed to
            // this method. A C2S adapter kept in bidAdapters from the previous round is not
            // counted, as it is not in this round's c2sAdapters.
            if (biddingSize == c2sAdapters.size()) {
                isC2SBack = true;
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        }

    }

    /**
     * Tells each priced adapter the clearing price; only the top entry gets the caller's
     * out-of-platform flag, the rest get false, and adapters priced 0 or less are skipped.
     */
    public void notifyBidResult(boolean isOutPlatC2SShowAdapter, double price) {
        if (bidAdapters.isEmpty()) {
            return;
        }
        for (int i = 0; i < bidAdapters.size(); i++) {
            AdAdapter adapterBase = bidAdapters.get(i);
            if (adapterBase.getAdPrice() <= 0) {
                continue;
            }
            if (i == 0) {
                adapterBase.checkReceiveBidResult(isOutPlatC2SShowAdapter, price, "wtf", new HashMap<String, String>());
            } else {
                adapterBase.checkReceiveBidResult(false, price, "wtf", new HashMap<String, String>());
            }
        }
    }

    /**
     * Only acts in LOAD. A successful, loaded winner becomes the final winner, all priced adapters
     * hear its price, and status becomes LOAD_SUC; otherwise the failed adapter is priced 0 and
     * the list re-sorted so it drops, and another loaded adapter is sought.
     */
    public void onBidLoad(AdAdapter adapterBase, boolean success) {
        if (!isLoadBidStatus()) {
            return;
        }

        if (success && adapterBase.isLoaded()) {
            //请求成功
            //修改胜利平台
            setWinAdapter(adapterBase);
            notifyBidResult(true, adapterBase.getAdPrice());

            setBidStatus(com.utils.AdsBidStatus.LOAD_SUC);
        } else {
            //请求失败

            if (success) {
                adapterBase.checkReceiveBidResult(true, adapterBase.getAdPrice(), "wtf", new HashMap<String, String>());

            }
            //C2S 失败了，再从C2S中找一个合适的填充
            setWinAdapter(null);
            adapterBase.setBidAdPrice(0);
            sortList(bidAdapters);
            AdAdapter exchangeAdapter = GetLoadC2SBidAdapter();
            if (exchangeAdapter == null) {
                //没找到C2S
                notifyBidResult(false, (bidAdapters.isEmpty() ? 0.0 : bidAdapters.get(0).getAdPrice()) + Math.random()/100+0.0001);
                setBidStatus(com.utils.AdsBidStatus.LOAD_FAIL);
                return;
            }
            AdAdapter c2sInstBestAdapter = getWfReadyBestPriceAdapter();
            AdAdapter compareAdapter = null;
            // compareAdapter is null, so this only tests whether an instance best price exists.
            if (c2sInstBestAdapter != compareAdapter) {
                if (exchangeAdapter.getAdPrice() >= c2sInstBestAdapter.getAdPrice()) {
                    //找到C2S 并且比C2S实例中的最佳价格还高 。 那么就以竞价的形式填充
                    setWinAdapter(exchangeAdapter);
                    exchangeAdapter.notifyBidPriceHeigh();
                    exchangeAdapter.setLosePrice(c2sInstBestAdapter.getAdPrice());
                    exchangeAdapter.setLosePlat(c2sInstBestAdapter.getAdPlatId());
                    loadRealWinBid(exchangeAdapter);
                } else {
                    //找到C2S 但是比C2S实例中的最佳价格还低 。那么把最佳价格上抛上去
                    notifyBidResult(false, (c2sInstBestAdapter.getAdPrice() > (bidAdapters.isEmpty() ? 0.0 : bidAdapters.get(0).getAdPrice())) ? c2sInstBestAdapter.getAdPrice() : (bidAdapters.isEmpty() ? 0.0 : bidAdapters.get(0).getAdPrice())+Math.random()/100+0.0001);
                    setBidStatus(com.utils.AdsBidStatus.LOAD_FAIL);
                }
            } else {
                //找到C2S 并且比C2S实例中的最佳价格还高 。 那么就以竞价的形式填充
                setWinAdapter(exchangeAdapter);
                exchangeAdapter.notifyBidPriceHeigh();
                loadRealWinBid(exchangeAdapter);
            }
        }

    }

    /**
     * Returns null here.
     */
    protected AdAdapter selectAdapter() {
        return null;
    }

    /**
     * Copies the timeout and platform configs from config; e.g. a timeout of 3 becomes 10, while 8
     * stays 8.
     */
    public void setBidConfig() {
        mBidRequestOutTime = config.bidTimeOut;
        if(mBidRequestOutTime <= 5){
            mBidRequestOutTime = 10;
        }
        bidConfigs = config.bidPlatVirIds;
    }

    public void setBidFalse() {
        this.status = com.utils.AdsBidStatus.BID_FIL;
    }


    protected void setBidShowStatus() {
        this.status = com.utils.AdsBidStatus.SHOW;
    }

    public void setBidStatus(com.utils.AdsBidStatus status) {
        this.status = status;
    }

    /**
     * With no config, status becomes NOBID; NOBID is then turned back into DEFAULT so a round can
     * start once configs exist. A round in REQUEST, RESULT or LOAD is left running.
     */
    public void setRequestBid() {
        if (isNoBidConfig()) {
            setBidStatus(com.utils.AdsBidStatus.NOBID);
            return;
        }
        if (this.status == com.utils.AdsBidStatus.NOBID) {
            setBidStatus(com.utils.AdsBidStatus.DEFAULT);
        }

        com.utils.AdsBidStatus simpleStatus = this.status;
        if (!(simpleStatus == com.utils.AdsBidStatus.DEFAULT
                || simpleStatus == com.utils.AdsBidStatus.LOAD_FAIL
                || simpleStatus == com.utils.AdsBidStatus.BID_FIL
                || simpleStatus == com.utils.AdsBidStatus.SHOW
                || simpleStatus == com.utils.AdsBidStatus.CLOSE
                || simpleStatus == com.utils.AdsBidStatus.LOAD_SUC)) {
            return;
        }
        // Cleanup must come before addBidAdapter, so the maps hold only this round and the kept
        // winner is at index 0 for its skip check.
        clearCache();

        //云控广告平台set
        addBidAdapter(bidConfigs);
        ThreadPoolUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                // Made on the pool thread before any remote bid starts, so each callback captures
                // this round's latch.
                countDownLatch = new CountDownLatch(3);

                ConcurrentHashMap<Integer, BidRequest> requests = new ConcurrentHashMap<>();
                //开始竞价
                Set<Map.Entry<Integer, AdAdapter>> entries = s2sAdapters.entrySet();
                for (Map.Entry<Integer, AdAdapter> entry : entries) {
                    int platId = entry.getKey();
                    AdAdapter adapter = entry.getValue();
                    BidRequest autionRequest = null;
                    // Adapters blocked by the show limit or request interval send no request; with
                    // no S2S requests at all, the S2S count is released at once.
                    if(adapter.canShowFourLimit()&&adapter.canReqInterAd()){
                        autionRequest = adapter.handleBidder();
                    }
                    if (autionRequest != null) {
                        requests.put(platId, autionRequest);
                    }
                }
                if (requests.isEmpty()) {
                    if (countDownLatch != null) {
                        countDownLatch.countDown();
                        isS2SBack = true;
                    }
                }

                final ConcurrentHashMap<Integer, BidRequest> bksRequests = new ConcurrentHashMap<>();
                //开始竞价
                Set<Map.Entry<Integer, AdAdapter>> bkss = bksAdapters.entrySet();
                for (Map.Entry<Integer, AdAdapter> entry : bkss) {
                    int platId = entry.getKey();
                    AdAdapter adapter = entry.getValue();
                    BidRequest autionRequest = null;
                    if(adapter.canShowFourLimit()&&adapter.canReqInterAd()){
                        autionRequest = adapter.handleBidder();
                    }
                    if (autionRequest != null) {
                        bksRequests.put(platId, autionRequest);
                    }
                }
                if (bksRequests.isEmpty()) {
                    if (countDownLatch != null) {
                        countDownLatch.countDown();
                        isBKSBack = true;
                    }
                }
                // With no C2S adapters, notifyBidAdapterLoad would never count C2S, so the count
                // is released here.
                isC2SBack = true;
                if (c2sAdapters.isEmpty()) {
                    if (countDownLatch != null) {
                        countDownLatch.countDown();
                    }
                }

                startRequestC2SBid();

                //开始S2S竞价
                if (!requests.isEmpty()) {
                    startS2SRemoteBid(requests, AdsBidType.S2S);
                }
                if (!bksRequests.isEmpty()) {
                    startBKSRemoteBid(bksRequests, AdsBidType.BKS);
                }

                try {
                    // Waits until all three counts are in or the limit passes, e.g. a 10 s timeout
                    // waits up to 10500 ms, with 10500 also passed as the fallback value.
                    countDownLatch.await(NumberUtils.parseLong(500+ mBidRequestOutTime * 1000, 10500), TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing the field makes any later remote callback drop its response.
                countDownLatch = null;
                checkBiddingComplete();
                // A round without a bid asks again later, as a failed waterfall round does.
                checkRequestComplete(0, isBidFail());
            }
        });
        // Runs on the caller's thread right after the round is queued, before any bid result
        // exists.
        reportBidderRequest();
    }

    public void setWinAdapter(AdAdapter winAdapter) {
        this.winAdapter = winAdapter;
    }
}
