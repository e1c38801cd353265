/*
 * Runs one round of bid price discovery over ad adapters of three bidding types: S2S, BKS and C2S.
 * startBidRequest clears the previous round and builds adapters from the configs. A pool thread
 * then sends S2S and BKS requests through RemoteBidAction, starts C2S adapters directly, and waits
 * on a latch. Adapters with a positive price are loaded, and every finished adapter is added to
 * mBidLoadAdapters. When that list is as large as mBidPlatIdAdapters, the latch is drained. After
 * the latch opens or times out, onExploreComplete releases this round's keys from the caller's
 * requestPlatIdAdapters map and reports to the listener.
 */
package com.jh.controllers.bid;

import com.common.common.utils.NumberUtils;
import com.ads.adapters.AdAdapter;
import com.jh.biddingkit.remote.RemoteBidAction;
import com.jh.biddingkit.remote.RemoteBidCallback;
import com.ads.controllers.DAUClusterBidController;
import com.jh.utils.AdPlatManager;
import com.jh.utils.LogUtil;
import com.utils.AdsBidType;

import explore.ExploreResultHolder;

import bidding.BidRequest;
import bidding.BidResult;
import threading.ThreadPoolUtils;
import config.BidPlatConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class DauClusterBidRequester {
    private static final String TAG = "DAUClusterBidRequester";
    private DAUClusterBidController mController;
    /**
     * Keyed by config platformId, the id that S2S remote results carry. The C2S map below is keyed
     * by the admob KV execution key instead.
     */
    private ConcurrentHashMap<Integer, AdAdapter> mBKSBidPlatIdAdapters = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, AdAdapter> mS2SBidPlatIdAdapters = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, AdAdapter> mC2SBidPlatIdAdapters = new ConcurrentHashMap<>();
    /**
     * Every adapter created this round. Its size is the count that mBidLoadAdapters must reach
     * before the round is complete.
     */
    private List<AdAdapter> mBidPlatIdAdapters = Collections.synchronizedList(new ArrayList<AdAdapter>());

    /**
     * Adapters that are done for this round: no bid request, no price, or load finished.
     * Completion compares only the size of this list, not which adapters are in it.
     */
    private List<AdAdapter> mBidLoadAdapters = Collections.synchronizedList(new ArrayList<AdAdapter>());
    /**
     * Adapters whose load reported success. This list is handed to the listener.
     */
    private List<AdAdapter> mBidSuccessAdapters = Collections.synchronizedList(new ArrayList<AdAdapter>());

    /**
     * Map owned by the caller, keyed by admob KV execution key, marking platforms with a bid in
     * flight. Entries are added when an adapter is created and removed when it finishes or the
     * round ends.
     */
    private ConcurrentHashMap<Integer, AdAdapter> requestPlatIdAdapters;
    /**
     * Latch of the running round, or null between rounds. Remote callbacks compare the latch they
     * captured against this one, so results from an older round are dropped.
     */
    private final AtomicReference<CountDownLatch> latchRef = new AtomicReference<>();
    /**
     * True only while a round runs. Both notify methods do nothing when it is false.
     */
    private AtomicBoolean isStartRequestBid = new AtomicBoolean(false);
    private long startTime;
    /**
     * Round time budget in milliseconds, taken from exploreTime.
     */
    private long bidOutTime;

    /**
     * Adapters whose key is in this map are not finished by clearCache, so they outlive the round.
     */
    private  ConcurrentHashMap<Integer, AdAdapter> cacheAdapters;

    private String adType;

    public interface BiddingCompleteListener {
        void notifyBiddingComplete(List<AdAdapter> bidSuccessAdapters,List<AdAdapter> bidPlatIdAdapters);
    }


    public DauClusterBidRequester(DAUClusterBidController controller,
                                  ConcurrentHashMap<Integer, AdAdapter> requestPlatIdAdapters,
                                  ConcurrentHashMap<Integer, AdAdapter> cacheAdapters,
                                  String adType){
        this.mController = controller;
        this.requestPlatIdAdapters = requestPlatIdAdapters;
        this.cacheAdapters =cacheAdapters;
        this.adType = adType;
    }

    //添加 需要上报请求 的适配器
    private void addRequestBidAdapters(List<BidPlatConfig> bidPlatConfigs,Map<Integer, ExploreResultHolder.ExploreResult> exploreResults) {
        for (int i = 0; i < bidPlatConfigs.size(); i++) {
            BidPlatConfig config = bidPlatConfigs.get(i);
            if (!canRequestBid(config)) {
                continue;
            }
            createAndAddBidAdapter(config, exploreResults);
        }
    }


    /**
     * A config is skipped when its execution key is already in requestPlatIdAdapters, meaning that
     * platform is still busy from another request.
     */
    private boolean canRequestBid(BidPlatConfig config) {
        int admobKVExecutionKey = AdPlatManager.getAdmobKVExecutionKey(config);
        if (requestPlatIdAdapters.containsKey(admobKVExecutionKey)) {
            log("跳过请求正在请求平台：" + config.platformId);
            return false;
        }
        return true;
    }

    /**
     * Registers the adapter in requestPlatIdAdapters as soon as it is created, before any request
     * goes out. A config with an explore result keyed by the same platformId gets that result's
     * custom floor price.
     */
    private void createAndAddBidAdapter(BidPlatConfig config, Map<Integer, ExploreResultHolder.ExploreResult> exploreResults) {
        AdAdapter bidAdapter =  mController.createBidAdapter(config);
        if (bidAdapter != null) {
            int admobKVExecutionKey = AdPlatManager.getAdmobKVExecutionKey(config);
            ExploreResultHolder.ExploreResult result = exploreResults == null ? null : exploreResults.get(config.platformId);
            if (result != null) {
                bidAdapter.setFloorPrice(result.getCustomFloor());
                bidAdapter.setCustomExploreReportMeta(result);
            }

            AdsBidType type = bidAdapter.getBiddingType();
            if (type.equals(AdsBidType.S2S)) {
                mS2SBidPlatIdAdapters.put(config.platformId, bidAdapter);

            } else if (type.equals(AdsBidType.C2S)) {
                mC2SBidPlatIdAdapters.put(admobKVExecutionKey,bidAdapter);

            } else if (type.equals(AdsBidType.BKS)) {
                mBKSBidPlatIdAdapters.put(config.platformId, bidAdapter);

            }
            requestPlatIdAdapters.put(admobKVExecutionKey, bidAdapter);
            mBidPlatIdAdapters.add(bidAdapter);
        }
    }

    /**
     * Adapters whose handleBidder returns null are removed from the type map and counted as done
     * at once, so they never hold the round open. The rest supply a BidRequest under the same key.
     */
    private void createRequestBidder(ConcurrentHashMap<Integer, AdAdapter> map,ConcurrentHashMap<Integer, BidRequest> request) {
        Iterator<Map.Entry<Integer, AdAdapter>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AdAdapter> adapter = iterator.next();
            Integer platId = adapter.getKey();
            AdAdapter adapter1 = adapter.getValue();
            log(" 开始加载 bid adapter " + platId);
            BidRequest bidRequest = adapter1.handleBidder();
            if (bidRequest != null) {
                request.put(platId,bidRequest);
            } else {
                iterator.remove();
                mBidLoadAdapters.add(adapter1);
            }
        }
    }

    /**
     * An adapter already requesting C2S instance ads is given price 0 and reported through
     * notifyBidCompletion, so it counts as done rather than waiting.
     */
    private void startRequestC2SBid() {
        for (Map.Entry<Integer, AdAdapter> items : mC2SBidPlatIdAdapters.entrySet()) {
            AdAdapter adapter = items.getValue();
            if (adapter.isRequestingC2SInstanceAds()) {
                log("该平台正在请求中 跳过此平台 " + adapter.getAdPlatId());
                adapter.setBidAdPrice(0);
                notifyBidCompletion(adapter);
            } else {
                log(" 开始加载 c2s bid adapter " + items.getKey());
                adapter.handleBidder();
            }
        }
    }

    /**
     * Captures the current latch before the async call, so a late callback can tell whether its
     * round is still running.
     */
    private void startS2SRemoteBid(final ConcurrentHashMap<Integer, BidRequest> bidRequests, AdsBidType bidType, double exploreTime) {
        log(" startS2SRemoteBid");
        final CountDownLatch roundLatch = latchRef.get();
        RemoteBidAction bidAction = new RemoteBidAction(bidRequests, bidType, exploreTime);
        bidAction.startRemoteAction(new RemoteBidCallback() {
            @Override
            public void onAuctionBack(List<BidResult> results) {
                log(" S2S 请求完成：" + results);
                if (!isStartRequestBid.get() || latchRef.get() != roundLatch) {
                    return;
                }
                // Snapshot of the platform ids that were actually sent, used below to record a
                // missing response only for those.
                List<Integer> requestPlatIds = new ArrayList<>(bidRequests.keySet());
                if (results != null) {
                    for (int i = 0; i < results.size(); i++) {
                        BidResult bidResult = results.get(i);
                        if (bidResult != null) {
                            // An unparseable platform id becomes 0 and its result is ignored.
                            int platId = NumberUtils.toInt(bidResult.getPlatformId(), 0);
                            log(" get s2sAdapter platId:" + platId);
                            if (platId != 0) {
                                AdAdapter adapter = mS2SBidPlatIdAdapters.get(platId);
                                if (adapter != null) {
                                    adapter.onBidResult(bidResult);
                                }
                            }
                        }
                    }
                }
                //bid 返回数据，没有填充价格的 adapter
                for (AdAdapter value : mS2SBidPlatIdAdapters.values()) {
                    if (value != null) {
                        double price = value.getAdPrice();
                        if (price <= 0) {
                            mBidLoadAdapters.add(value);
                            if (requestPlatIds.contains(value.getAdPlatId())) {
                                value.recordAdReqInterReceiveMessage(false);
                            }
                        }
                    }
                }
                // May drain the latch if this callback completed the last outstanding adapters.
                checkBidComplete();
            }
        });
    }


    /**
     * Same flow as startS2SRemoteBid, but it uses startBKSRemoteAction and the BKS adapter map.
     */
    private void startBKSRemoteBid(final ConcurrentHashMap<Integer, BidRequest> bidRequests, AdsBidType bidType, double exploreTime) {
        log(" startBKSRemoteBid");
        final CountDownLatch roundLatch = latchRef.get();
        RemoteBidAction bidAction = new RemoteBidAction(bidRequests, bidType, exploreTime);
        bidAction.startBKSRemoteAction(new RemoteBidCallback() {
            @Override
            public void onAuctionBack(List<BidResult> results) {
                log(" BKS 请求完成：" + results);
                if (!isStartRequestBid.get() || latchRef.get() != roundLatch) {
                    return;
                }
                List<Integer> requestPlatIds = new ArrayList<>(bidRequests.keySet());
                if (results != null) {
                    for (int i = 0; i < results.size(); i++) {
                        BidResult bidResult = results.get(i);
                        if (bidResult != null) {
                            int platId = NumberUtils.toInt(bidResult.getPlatformId(), 0);
                            log(" get bksAdapter platId:" + platId);
                            if (platId != 0) {
                                AdAdapter adapter = mBKSBidPlatIdAdapters.get(platId);
                                if (adapter != null) {
                                    adapter.onBidResult(bidResult);
                                }
                            }
                        }
                    }
                }
                //bid 返回数据，没有填充价格的 adapter
                for (AdAdapter value : mBKSBidPlatIdAdapters.values()) {
                    if (value != null) {
                        double price = value.getAdPrice();
                        if (price <= 0) {
                            mBidLoadAdapters.add(value);
                            if (requestPlatIds.contains(value.getAdPlatId())) {
                                value.recordAdReqInterReceiveMessage(false);
                            }
                        }
                    }
                }
                checkBidComplete();
            }
        });
    }

    /**
     * Sets the load timeout from the time left in the budget, then reports the adapter's own price
     * as a winning bid and starts loading. The adapter counts as done only after
     * notifyRequestCompletion.
     */
    private void loadAdapter(AdAdapter adapter, long currentTime) {
        if (!adapter.isRequestAndLoad()) {
            // remaining bid time is used as the request timeout
            long elapsed = currentTime - startTime;
            long timeout = bidOutTime - elapsed;
            // Example: with a 3000 ms budget, 1200 ms elapsed gives 1800 ms. At 3500 ms elapsed
            // the value would be -500, and a clock that went backwards gives more than 3000; both
            // fall back to the full 3000 ms.
            if (timeout < 0 || timeout > bidOutTime) {
                timeout = bidOutTime;
            }
            adapter.setReqOutTime((int) timeout);
        }
        adapter.receiveBidResult(true, adapter.getAdPrice(), "", null);
        adapter.handle(0);

    }


    /**
     * A positive price leads to a load. Zero or less releases the platform key and counts the
     * adapter as done, with the contains check keeping it from being added twice.
     */
    public void notifyBidCompletion(final AdAdapter adapter) {
        long currentTime = System.currentTimeMillis();
        if (isStartRequestBid.get()) {
            log(" notifyBidCompletion:" + adapter.getAdPlatId()+" price "+adapter.getAdPrice());
            if (adapter.getAdPrice()> 0.0) {
                loadAdapter(adapter,currentTime);
            } else{
                requestPlatIdAdapters.remove(AdPlatManager.getAdmobKVExecutionKey(adapter));
                if (!mBidLoadAdapters.contains(adapter)) {
                    mBidLoadAdapters.add(adapter);
                }
            }
            checkBidComplete();
        }

    }

    /**
     * Marks a loaded adapter as done, keeps it as a success when isSuccess is true, and frees its
     * platform key for later requests.
     */
    public void notifyRequestCompletion(AdAdapter adapter, boolean isSuccess) {
        if (isStartRequestBid.get()) {
            log("notifyRequestCompletion "+ adapter.getAdPlatId() + " isSuccess " + isSuccess);
            if (!mBidLoadAdapters.contains(adapter)) {
                mBidLoadAdapters.add(adapter);
            }
            if (isSuccess && !mBidSuccessAdapters.contains(adapter)) {
                mBidSuccessAdapters.add(adapter);
            }
            requestPlatIdAdapters.remove(AdPlatManager.getAdmobKVExecutionKey(adapter));
            checkBidComplete();
        }
    }

    /**
     * Counts the latch all the way down, not by one. Once every created adapter is done, the wait
     * in startBidRequest returns at once, whichever groups are still pending. For example, three
     * created adapters open the latch when the third entry reaches mBidLoadAdapters.
     */
    private void checkBidComplete() {
        CountDownLatch countDownLatch = latchRef.get();
        if (mBidLoadAdapters.size() >= mBidPlatIdAdapters.size()) {
            if (countDownLatch != null) {
                while (countDownLatch.getCount() > 0) {
                    countDownLatch.countDown();
                }
            }
        }
    }


    /**
     * clearCache and adapter creation run on the calling thread. Requests and the blocking wait
     * run on the thread pool, and the listener is called from that pool thread.
     */
    public void startBidRequest(List<BidPlatConfig> bidPlatConfigs, final double exploreTime, Map<Integer, ExploreResultHolder.ExploreResult> exploreResults, final BiddingCompleteListener listener) {
        clearCache();
        addRequestBidAdapters(bidPlatConfigs,exploreResults);
        ThreadPoolUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {

                // exploreTime is in seconds, so 2.5 becomes 2500 ms.
                bidOutTime = (long)(exploreTime*1000);
                isStartRequestBid.set(true);
                startTime = System.currentTimeMillis();
                // One count per group: S2S, BKS and C2S. An empty group counts down here.
                // Otherwise only checkBidComplete releases counts, by draining the latch.
                int latchCount = 3;
                CountDownLatch latch = new CountDownLatch(latchCount);
                latchRef.set(latch);
                ConcurrentHashMap<Integer, BidRequest> s2SBidRequests = new ConcurrentHashMap<>();
                createRequestBidder(mS2SBidPlatIdAdapters,s2SBidRequests);
                if (s2SBidRequests.isEmpty()) {
                    latch.countDown();
                }

                ConcurrentHashMap<Integer, BidRequest> bksBidRequest = new ConcurrentHashMap<>();
                createRequestBidder(mBKSBidPlatIdAdapters,bksBidRequest);
                if (bksBidRequest.isEmpty()) {
                    latch.countDown();
                }

                if (mC2SBidPlatIdAdapters.isEmpty()) {
                    latch.countDown();
                } else {
                    startRequestC2SBid();
                }

                if (!s2SBidRequests.isEmpty()) {
                    startS2SRemoteBid(s2SBidRequests,AdsBidType.S2S,exploreTime);
                }

                if (!bksBidRequest.isEmpty()) {
                    startBKSRemoteBid(bksBidRequest,AdsBidType.BKS,exploreTime);
                }

                try {
                    // Waits the budget plus one second, for example 3500 ms for exploreTime 2.5,
                    // with 11000 given as the second argument. An interruption is swallowed and
                    // the round still completes.
                    latch.await(NumberUtils.toLong(exploreTime * 1000.0 + 1000.0, 6000 * 2L - 1000), TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                }
                // Runs whether the latch opened or the wait timed out, so unfinished adapters are
                // reported too.
                onExploreComplete(listener);
            }
        });
    }

    /**
     * Clears the running flag and the latch first, so callbacks arriving after this point are
     * ignored.
     */
    private void onExploreComplete(BiddingCompleteListener listener) {

        log("bidding探价完成 ");
        isStartRequestBid.set(false);
        latchRef.set(null);
        for (AdAdapter adapter : mBidPlatIdAdapters) {
            // Releases the keys of all adapters from this round, including ones still unfinished,
            // so the next request can use those platforms again.
            requestPlatIdAdapters.remove(AdPlatManager.getAdmobKVExecutionKey(adapter));
        }
        if (listener != null) {
            // The listener gets the live lists, not copies, and the next startBidRequest clears
            // them.
            listener.notifyBiddingComplete(mBidSuccessAdapters,mBidPlatIdAdapters);
        }
    }

    /**
     * Leaves requestPlatIdAdapters untouched. Each adapter done in the last round is finished
     * unless cacheAdapters holds its key, then removed from the list.
     */
    private void clearCache() {
        mS2SBidPlatIdAdapters.clear();
        mC2SBidPlatIdAdapters.clear();
        mBKSBidPlatIdAdapters.clear();
        mBidPlatIdAdapters.clear();
        mBidSuccessAdapters.clear();
        Iterator<AdAdapter> iterator = mBidLoadAdapters.iterator();
        while (iterator.hasNext()) {
            AdAdapter adapter = iterator.next();
            if (adapter != null) {
                if (!cacheAdapters.containsKey(AdPlatManager.getAdmobKVExecutionKey(adapter))) {
                    adapter.finish();
                }
            }
            iterator.remove();
        }

    }


    private void log(String msg){
        LogUtil.LogDByDebug(TAG+"-"+adType+"-" + msg);
    }
}
