/*
 * Runs one round of bidding per request across three channels: S2S and BKS adapters build bid
 * requests that RemoteBidAction sends out, while C2S adapters start their own bids. Each priced
 * reply passes through notifyBidAdapterLoad into bidAdapters, which is kept sorted by price with
 * the highest first. A three-count latch per round, one count per channel, lets a pool thread wait
 * until every channel has answered or the timeout passes; checkBiddingComplete then names the top
 * priced adapter as winner. loadRealWinBid and onBidLoad load that winner and fall back to a
 * loaded C2S adapter when it fails, while the shared status field decides which calls may act.
 */
package com.ads.controllers;

import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.NumberUtils;
import com.ads.adapters.AdAdapter;
import com.jh.biddingkit.remote.RemoteBidAction;
import com.jh.biddingkit.remote.RemoteBidCallback;
import com.jh.utils.TimeTaskManager;
import com.utils.AdsBidStatus;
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

public class BaseBidController2 extends BaseBidController {

    /**
     * Adapter that won the current round or is being loaded; null when there is none, and
     * clearCache keeps it alive instead of finishing it.
     */
    private AdAdapter winAdapter = null;
    /**
     * Round state read by every is...Status check; setRequestBid only starts a round from DEFAULT,
     * NOBID, LOAD_FAIL, BID_FIL or CLOSE, and onBidLoad only acts during LOAD.
     */
    protected AdsBidStatus status = AdsBidStatus.DEFAULT;

    /**
     * Adapters of this round keyed by platform id, one map per bidding channel; a second config
     * with the same platform id replaces the first in its map.
     */
    ConcurrentHashMap<Integer, AdAdapter> bksAdapters = new ConcurrentHashMap<>();
    ConcurrentHashMap<Integer, AdAdapter> s2sAdapters = new ConcurrentHashMap<>();
    ConcurrentHashMap<Integer, AdAdapter> c2sAdapters = new ConcurrentHashMap<>();

    /**
     * Every adapter that has answered this round, sorted by price from highest to lowest after
     * each addition, so index 0 is the current best bid.
     */
    List<AdAdapter> bidAdapters = Collections.synchronizedList(new ArrayList<AdAdapter>());
    /**
     * Bid timeout in seconds; it is multiplied by 1000 for adapter timeouts and for the latch
     * wait.
     */
    protected double mBidRequestOutTime = 10;
    private List<BidPlatConfig> bidConfigs;
    /**
     * Latch of the round now running, or null once that round has been settled; remote callbacks
     * compare it with the latch they captured to drop replies from an older round.
     */
    private CountDownLatch countDownLatch;
    private boolean isS2SBack = false;
    private boolean isBKSBack = false;
    private boolean isC2SBack = false;

    private static final String TAG = "BaseBidController";

    /**
     * Status goes to LOAD before the load starts, because onBidLoad ignores results arriving in
     * any other state.
     */
    protected void loadRealWinBid(final AdAdapter adapter) {
        if (adapter == null) {
            return;
        }

        setBidStatus(AdsBidStatus.LOAD);
        ThreadPoolUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                adapter.handle(0);
            }
        });
    }

    @Deprecated
    public void loadBid() {
        if (winAdapter == null) {
            return;
        }
        status = AdsBidStatus.LOAD;
        ThreadPoolUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                // Checked again on the pool thread because closeBid may have cleared the winner
                // after the task was queued.
                if (winAdapter == null) {
                    return;
                }
                winAdapter.handle(0);
            }
        });
    }

    @Deprecated
    public void showBidAd() {
        if (winAdapter == null) {
            return;
        }
        status = AdsBidStatus.SHOW;
        winAdapter.startShowAd();
    }

    /**
     * banner展示
     */
    @Deprecated
    public void showBidBannerAd(final AdAdapter adapter) {
        status = AdsBidStatus.SHOW;
        // The show time is stamped before the ad starts so it is already set when the show begins.
        adapter.setShowTime(System.currentTimeMillis());
        adapter.startShowAd();
    }

    public void close() {
    }


    /**
     * 关闭所有中间状态的请求
     */
    public void closeBid() {
        // CLOSE is one of the states from which setRequestBid may start a new round, so it must be
        // set before the restart below.
        setBidStatus(AdsBidStatus.CLOSE);
        if (winAdapter != null) {
            winAdapter.finish();
            winAdapter = null;
        }
        // For video only, a fresh round starts right away unless requests are stopped for lack of
        // network.
        if(TextUtils.equals(AdType,"video") && !TimeTaskManager.getInstance().isStopRequestWithNoNet()){
            setRequestBid();
        }
    }

    /**
     * 是展示阶段
     */
    protected boolean isBidShow() {
        return status == AdsBidStatus.SHOW;
    }

    /**
     * 是中断阶段
     */
    protected boolean isBidClose() {
        return status == AdsBidStatus.CLOSE;
    }


    /**
     * 准备加载阶段
     */
    protected boolean isLoadBidStatus() {
        return status == AdsBidStatus.LOAD;
    }

    /**
     * 是加载完毕
     */
    public boolean isBidLoadSuccess() {
        return status == AdsBidStatus.LOAD_SUC;
    }

    /**
     * 是加载失败
     */
    public boolean isLoadFail() {
        return status == AdsBidStatus.LOAD_FAIL;
    }

    /**
     * 判断竞价是否失败
     */
    public boolean isBidFail() {
        return status == AdsBidStatus.BID_FIL;
    }


    /**
     * 请求阶段
     */
    protected boolean isRequestBidStatus() {
        return status == AdsBidStatus.REQUEST;
    }

    /**
     * 是竞胜阶段，加载结束前
     */
    public boolean isSuccessBidAd() {
        return status == AdsBidStatus.RESULT;
    }

    /**
     * 判断竞价是否结束
     *
     * @return true 结束（未开始或已结束），false 未结束
     */
    public boolean isNoBid() {
        return status == AdsBidStatus.NOBID || status == AdsBidStatus.DEFAULT;
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    public void initBid(Context context) {

    }

    public void setVideoStateCallBack() {
    }

    /**
     * 发起一轮S2S、BKS、C2S竞价，全部返回或超时后比价
     */
    public void setRequestBid() {
        // Without a config or bid platform list the controller parks in NOBID; setBidConfig must
        // run first to fill bidConfigs.
        if (isNoBidConfig()) {
            setBidStatus(AdsBidStatus.NOBID);
            return;
        }
        // NOBID is turned back into DEFAULT so a config that now exists can start a round.
        if (status == AdsBidStatus.NOBID) {
            setBidStatus(AdsBidStatus.DEFAULT);
        }
        // A round already in REQUEST, RESULT, LOAD, LOAD_SUC or SHOW is left alone; this also
        // stops two rounds from overlapping.
        if (status != AdsBidStatus.DEFAULT && status != AdsBidStatus.LOAD_FAIL && status != AdsBidStatus.BID_FIL && status != AdsBidStatus.CLOSE) {
            return;
        }
        // Old adapters are finished and the maps emptied before new adapters are built, so the
        // maps only ever hold this round's adapters.
        clearCache();
        addBidAdapter(bidConfigs);
        ThreadPoolUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                // One count per channel (S2S, BKS, C2S); each channel counts down once it has
                // answered or has nothing to send.
                int size = 3;
                final CountDownLatch latch = new CountDownLatch(size);
                // The latch is published under the controller's lock so a later round can replace
                // it and the end of this round can tell whether it still owns it.
                synchronized (BaseBidController2.this) {
                    countDownLatch = latch;
                }
                ConcurrentHashMap<Integer, BidRequest> s2sBidRequestMap = new ConcurrentHashMap<>();
                Set<Map.Entry<Integer, AdAdapter>> s2sBidEntrySet = s2sAdapters.entrySet();
                for (Map.Entry<Integer, AdAdapter> entry : s2sBidEntrySet) {
                    int s2sKey = entry.getKey();
                    AdAdapter s2sBidAdapter = entry.getValue();
                    BidRequest bidRequestData = null;
                    // An adapter only bids when it passes both the show limit and the request
                    // interval check; otherwise it gets no request and no entry in the map.
                    if (s2sBidAdapter.canShowFourLimit()) {
                        if (s2sBidAdapter.canReqInterAd()) {
                            bidRequestData = s2sBidAdapter.handleBidder();
                        }
                    }
                    if (bidRequestData != null) {
                        s2sBidRequestMap.put(s2sKey, bidRequestData);
                    }
                }

                // With no S2S request to send there will be no callback, so this channel's count
                // is released at once.
                if (s2sBidRequestMap.isEmpty() && countDownLatch != null) {
                    countDownLatch.countDown();
                    isS2SBack = true;
                }


                ConcurrentHashMap<Integer, BidRequest> bksBidRequestMap = new ConcurrentHashMap<>();
                Set<Map.Entry<Integer, AdAdapter>> bksBidEntrySet = bksAdapters.entrySet();
                for (Map.Entry<Integer, AdAdapter> entry : bksBidEntrySet) {
                    int bksKey = entry.getKey();
                    AdAdapter bksBidAdapter = entry.getValue();
                    BidRequest bidRequestData = null;
                    if (bksBidAdapter.canShowFourLimit()) {
                        if (bksBidAdapter.canReqInterAd()) {
                            bidRequestData = bksBidAdapter.handleBidder();
                        }
                    }
                    if (bidRequestData != null) {
                        bksBidRequestMap.put(bksKey, bidRequestData);
                    }
                }
                if (bksBidRequestMap.isEmpty() && countDownLatch != null) {
                    countDownLatch.countDown();
                    isBKSBack = true;
                }

                // The C2S flag starts true; startRequestC2SBid sets it false as soon as it meets
                // any C2S adapter.
                isC2SBack = true;
                // An empty C2S map means no adapter will ever report back, so its count is
                // released here.
                if (c2sAdapters.isEmpty() && countDownLatch != null) {
                    countDownLatch.countDown();
                }
                // C2S bids start before the remote requests go out; adapters skipped inside join
                // the round at once at price 0.
                startRequestC2SBid();

                if (!s2sBidRequestMap.isEmpty())
                    startS2SRemoteBid(s2sBidRequestMap, AdsBidType.S2S);
                if (!bksBidRequestMap.isEmpty())
                    startBKSRemoteBid(bksBidRequestMap, AdsBidType.BKS);

                try {
                    // Waits for all three counts or timeout plus one second; with the default 10 s
                    // timeout that is 10 * 1000 + 1000 = 11000 ms.
                    latch.await(NumberUtils.toLong(mBidRequestOutTime * 1000 + 1000, 11 * 1000), TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Settles the round on whatever has arrived, even if the wait ended by timeout.
                checkBiddingComplete();
                checkRequestComplete();
                synchronized (BaseBidController2.this) {
                    // Only clears the field if no newer round has replaced it, so a late callback
                    // from this round finds a different latch and is dropped.
                    if (countDownLatch == latch) {
                        countDownLatch = null;
                    }
                }
            }

        });
        // Runs on the caller thread right after the round is queued, so it does not wait for any
        // reply.
        reportBidderRequest();
    }

    // 这是需要在所有请求完成之后返回
    public void checkRequestComplete() {

    }

    // 发起C2S竞价请求，不能请求的直接按0价记入
    private void startRequestC2SBid() {
        // Each C2S adapter either starts a real bid or is entered at once at price 0, so the C2S
        // count of notifyBidAdapterLoad can still reach the map size.
        for (Map.Entry<Integer, AdAdapter> entry : c2sAdapters.entrySet()) {
            isC2SBack = false;
            int c2sKey = entry.getKey();
            AdAdapter c2sBidAdapter = entry.getValue();
            // The platform now showing an ad is not asked to bid again and is entered with price
            // 0.
            if (mShowAdapter != null && mShowAdapter.getAdPlatId() == c2sKey) {
                c2sBidAdapter.setBidAdPrice(0.0);
                notifyBidAdapterLoad(c2sBidAdapter);
                continue;
            }
            if (!c2sBidAdapter.canShowFourLimit()) {
                c2sBidAdapter.setBidAdPrice(0.0);
                notifyBidAdapterLoad(c2sBidAdapter);
                continue;
            }
            if (!c2sBidAdapter.canReqInterAd()) {
                c2sBidAdapter.setBidAdPrice(0.0);
                notifyBidAdapterLoad(c2sBidAdapter);
                continue;
            }
            // An adapter still busy with an earlier request is entered at price 0 rather than
            // asked twice.
            if (c2sBidAdapter.isRequestingC2SInstanceAds()) {
                c2sBidAdapter.setBidAdPrice(0.0);
                notifyBidAdapterLoad(c2sBidAdapter);
                continue;
            }
            // This adapter joins bidAdapters only when notifyBidAdapterLoad is later called for
            // it.
            c2sBidAdapter.handleBidder();
        }
    }

    public AdAdapter newDAUAdsdapter(Class<?> adapterClass,
                                     PlatConfig platConfig) {
        return null;
    }

    private void startS2SRemoteBid(ConcurrentHashMap<Integer, BidRequest> bidRequestMap, AdsBidType type) {
        // Captures the round's latch so the callback can tell whether its round is still running.
        final CountDownLatch roundLatch = countDownLatch;
        RemoteBidAction remoteAction = new RemoteBidAction(bidRequestMap, type, mBidRequestOutTime);
        remoteAction.startRemoteAction(new RemoteBidCallback() {
            @Override
            public void onAuctionBack(List<BidResult> list) {
                // A reply that comes after the round was settled or replaced is dropped without
                // touching any adapter.
                if (countDownLatch != roundLatch) {
                    return;
                }
                List<Integer> bidKeyList = new ArrayList<Integer>(bidRequestMap.keySet());
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        BidResult bid = list.get(i);
                        if (bid != null) {
                            // Replies are matched to adapters by platform id; an id that does not
                            // parse gives 0 and is skipped.
                            int platformId = NumberUtils.parseInt(bid.getPlatformId(), 0);
                            if (platformId != 0) {
                                AdAdapter adapter = s2sAdapters.get(platformId);
                                if (adapter != null) {
                                    adapter.onBidResult(bid);
                                }
                            }
                        }
                    }
                }
                // Walks every platform that was asked, not only those that answered, so adapters
                // without a positive price are marked as having no reply.
                for (Integer s2sPlatId : bidKeyList) {
                    AdAdapter s2sBidAdapter = s2sAdapters.get(s2sPlatId);
                    if (s2sBidAdapter != null) {
                        if (s2sBidAdapter.getAdPrice() <= 0)
                            s2sBidAdapter.recordAdReqInterReceiveMessage(false);
                        else
                            // A priced bid joins the round here, before the round is settled;
                            // its price callback reaches the main thread later.
                            notifyBidAdapterLoad(s2sBidAdapter);
                    }
                }
                isS2SBack = true;
                if (countDownLatch != null)
                    countDownLatch.countDown();
            }
        });
    }

    /**
     * Same flow as startS2SRemoteBid, but for BKS adapters through startBKSRemoteAction.
     */
    private void startBKSRemoteBid(ConcurrentHashMap<Integer, BidRequest> bidRequestMap, AdsBidType type) {
        final CountDownLatch roundLatch = countDownLatch;
        RemoteBidAction remoteAction = new RemoteBidAction(bidRequestMap, type, mBidRequestOutTime);
        remoteAction.startBKSRemoteAction(new RemoteBidCallback() {
            @Override
            public void onAuctionBack(List<BidResult> list) {
                if (countDownLatch != roundLatch) {
                    return;
                }
                List<Integer> bidKeyList = new ArrayList<Integer>(bidRequestMap.keySet());
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        BidResult bid = list.get(i);
                        if (bid != null) {
                            int platformId = NumberUtils.parseInt(bid.getPlatformId(), 0);
                            if (platformId != 0) {
                                AdAdapter adapter = bksAdapters.get(platformId);
                                if (adapter != null) {
                                    adapter.onBidResult(bid);
                                }
                            }
                        }
                    }
                }
                // Any BKS platform without a positive price is marked as having no reply; priced
                // ones enter the ranking.
                for (Integer bksKey : bidKeyList) {
                    AdAdapter bksBidAdapter = bksAdapters.get(bksKey);
                    if (bksBidAdapter != null) {
                        if (bksBidAdapter.getAdPrice() <= 0)
                            bksBidAdapter.recordAdReqInterReceiveMessage(false);
                        else
                            notifyBidAdapterLoad(bksBidAdapter);
                    }
                }
                isBKSBack = true;
                if (countDownLatch != null)
                    countDownLatch.countDown();
            }
        });
    }

    /**
     * Synchronized so that adding, sorting and counting C2S replies from different threads does
     * not interleave; a repeated call for the same adapter does not add it twice.
     */
    public synchronized void notifyBidAdapterLoad(AdAdapter adapter) {
        if (!bidAdapters.contains(adapter)) {
            bidAdapters.add(adapter);
            sortList(bidAdapters);
        }
        // The C2S count is released only when the number of C2S adapters in the list equals the
        // C2S map size, e.g. with 2 C2S adapters the first reply gives 1 and the second gives 2,
        // which counts down.
        if (adapter.getBiddingType() == AdsBidType.C2S) {
            int total = 0;
            for (int i = 0; i < bidAdapters.size(); i++) {
                if (bidAdapters.get(i).getBiddingType() == AdsBidType.C2S)
                    total++;
            }
            if (total == c2sAdapters.size()) {
                isC2SBack = true;
                if (countDownLatch != null)
                    countDownLatch.countDown();
            }
        }
    }

    // 这是在比价的时候返回
    private void checkBiddingComplete() {
        // No reply at all, or a top price that is not above 0, ends the round as BID_FIL.
        if (bidAdapters.isEmpty()) {
            setBidStatus(AdsBidStatus.BID_FIL);
        } else {
            if (bidAdapters.get(0).getAdPrice() > 0) {
                AdAdapter winAdapter = bidAdapters.get(0);
                setWinAdapter(winAdapter);

                // The runner-up's platform and price are handed to the winner as the price it
                // beat.
                if (bidAdapters.size() > 1 && bidAdapters.get(1) != null) {
                    int losePlat = bidAdapters.get(1).getAdPlatId();
                    double losePrice = bidAdapters.get(1).getAdPrice();
                    winAdapter.setLosePlat(losePlat);
                    winAdapter.setLosePrice(losePrice);
                }
                winAdapter.notifyBidPriceHeigh();
                setBidStatus(AdsBidStatus.RESULT);
            } else {
                setBidStatus(AdsBidStatus.BID_FIL);
            }
        }
    }

    /**
     * 通知有出价的适配器竞价结果，只有排在第一位的可能竞胜
     */
    public void notifyBidResult(boolean isWin, double winPrice) {
        // Only the first adapter can receive isWin; every other priced adapter is told it lost at
        // winPrice, and unpriced adapters are skipped.
        if (!bidAdapters.isEmpty()) {
            for (int i = 0; i < bidAdapters.size(); i++) {
                AdAdapter adapter = bidAdapters.get(i);
                if (adapter.getAdPrice() <= 0) {
                    continue;
                }
                if (i == 0)
                    adapter.checkReceiveBidResult(isWin, winPrice, "wtf", new HashMap<>());
                else
                    adapter.checkReceiveBidResult(false, winPrice, "wtf", new HashMap<>());
            }
        }
    }

    @Deprecated
    public void onBidAdStarted() {
    }

    public void setWinAdapter(AdAdapter adapter) {
        winAdapter = adapter;
    }

    @Deprecated
    public void setSelectAdapter(AdAdapter adapter) {
    }

    @Deprecated
    private volatile AdAdapter showBannerAdapter = null;

    @Deprecated
    public void setSelectBannerShowAdapter(AdAdapter adapter) {
        showBannerAdapter = adapter;
    }

    public void setBidStatus(AdsBidStatus s) {
        status = s;
    }

    public void setBidFalse() {
        status = AdsBidStatus.BID_FIL;
    }

    protected void setBidShowStatus() {
        status = AdsBidStatus.SHOW;
    }

    public void onBidLoad(AdAdapter adapter, boolean isLoadSuccess) {
        // Load results outside the LOAD state belong to a finished or replaced round and are
        // ignored.
        if (!isLoadBidStatus()) {
            return;
        }
        // Success is only trusted when the adapter also reports itself loaded.
        if (isLoadSuccess && adapter.isLoaded()) {
            setWinAdapter(adapter);
            notifyBidResult(true, adapter.getAdPrice());
            setBidStatus(AdsBidStatus.LOAD_SUC);
        } else {
            if (isLoadSuccess) {
                // A success report from an adapter that is not loaded still gets its win result
                // before it is dropped.
                adapter.checkReceiveBidResult(true, adapter.getAdPrice(), "wtf", new HashMap<>());
            }
            setWinAdapter(null);
            // Setting its price to 0 and sorting again moves the failed adapter to the back of the
            // list, behind every priced bid.
            adapter.setBidAdPrice(0.0);
            sortList(bidAdapters);

            AdAdapter c2sAdapter = GetLoadC2SBidAdapter();
            if (c2sAdapter == null) {
                // The loss price is the best remaining bid plus a small random step between 0.0001
                // and 0.0101, e.g. 1.2 gives about 1.2001 to 1.2101.
                double losePrice = !bidAdapters.isEmpty() ? bidAdapters.get(0).getAdPrice() : 0;
                notifyBidResult(false, losePrice + Math.random() / 100 + 0.0001);
                setBidStatus(AdsBidStatus.LOAD_FAIL);
                return;
            }

            // Returns null here, so in this class the loaded C2S adapter always wins; a subclass
            // can return a ready waterfall adapter to compete.
            AdAdapter bestPlat = getWfReadyBestPriceAdapter();
            if (bestPlat != null && !(c2sAdapter.getAdPrice() >= bestPlat.getAdPrice())) {
                double t = !bidAdapters.isEmpty() ? bidAdapters.get(0).getAdPrice() : 0;
                // If the waterfall price is above the top bid it is used as the loss price,
                // otherwise the top bid plus the random step.
                double losePrice = bestPlat.getAdPrice() > t ? bestPlat.getAdPrice() : t + Math.random() / 100 + 0.0001;
                notifyBidResult(false, losePrice);
                setBidStatus(AdsBidStatus.LOAD_FAIL);
            } else {
                setWinAdapter(c2sAdapter);
                c2sAdapter.notifyBidPriceHeigh();
                if (bestPlat != null) {
                    c2sAdapter.setLosePrice(bestPlat.getAdPrice());
                    c2sAdapter.setLosePlat(bestPlat.getAdPlatId());
                }
                // Sets status back to LOAD, so the C2S adapter's own result comes through
                // onBidLoad again.
                loadRealWinBid(c2sAdapter);
            }
        }
    }

    protected AdAdapter getWfReadyBestPriceAdapter() {
        return null;
    }

    public AdAdapter GetLoadC2SBidAdapter() {
        // Only looks while a round is requesting, loading or has a result; other states return
        // null.
        if (isRequestBidStatus() || isLoadBidStatus() || isSuccessBidAd()) {
            for (int i = 0; i < bidAdapters.size(); i++) {
                AdAdapter adapter = bidAdapters.get(i);
                // During LOAD the adapter being loaded as winner is passed over so another one can
                // be found.
                if (adapter != null && adapter.isRequestAndLoad() && adapter.isLoaded()
                        && !(isLoadBidStatus() && adapter == getBidWinAdapter())) {
                    double adPrice = adapter.getAdPrice();
                    // The list is sorted highest first, so if the first loaded match has no
                    // positive price no later match can have one either.
                    if (adPrice > 0) {
                        return adapter;
                    } else {
                        return null;
                    }
                }
            }
        }
        return null;
    }


    public AdAdapter getBidWinAdapter() {
        return winAdapter;
    }

    public boolean isNoBidConfig() {
        if (config == null) {
            return true;
        }
        if (bidConfigs == null || bidConfigs.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Copies the timeout and bid platform list from config; must run before setRequestBid or that
     * call sets NOBID.
     */
    public void setBidConfig() {
        if (config != null) {
            mBidRequestOutTime = config.bidTimeOut;
            bidConfigs = config.bidPlatVirIds;
        }
    }

    /**
     * 是否可以通知比价结果（包含需要的：数据可能会被反复传入，根据当前状态进行过滤）
     *
     * @return true 可以成功/失败都可以通知，false 不通知
     */
    @Deprecated
    public boolean canNotifyBidResult() {
        // False while a result is pending or a round is still requesting.
        return !isSuccessBidAd() && status != AdsBidStatus.REQUEST;
    }

    private void log(String log) {
    }

    private void addBidAdapter(List<BidPlatConfig> bidConfigs) {
        for (int i = 0; i < bidConfigs.size(); i++) {
            BidPlatConfig bidPlatConfig = bidConfigs.get(i);
            Class<?> adapterClass = null;
            // openRtb entries pick their adapter class by material and adz type and always bid as
            // S2S; others look up class and type by platform id.
            if (bidPlatConfig.openRtb == 1) {
                adapterClass = getClassByOrtbMaterial(bidPlatConfig.materialType, bidPlatConfig.adzType);
            } else {
                adapterClass = getClassByBidAdPlatId(bidPlatConfig.platformId);
            }
            // Platforms without a known adapter class are skipped and take no part in the round.
            if (adapterClass == null) {
                continue;
            }
            AdsBidType type;
            if (bidPlatConfig.openRtb == 1) {
                type = AdsBidType.S2S;
            } else {
                type = getPlatIdBidType(bidPlatConfig.platformId);
            }
            // 这里创建PlatConfig，加载广告的时候需要
            PlatConfig platConfig = new PlatConfig();
            platConfig.platId = bidPlatConfig.platformId;
            platConfig.rate = NumberUtils.toDouble(bidPlatConfig.rate);
            platConfig.adIdVals = bidPlatConfig.adIdVals;
            platConfig.admobPlatVirIds = bidPlatConfig.platVirIds;
            platConfig.timesLimit = bidPlatConfig.timesLimit;
            platConfig.showOutTime = bidPlatConfig.showTimeOut;
            platConfig.sharePercent = bidPlatConfig.sharePercent;
            platConfig.platType = bidPlatConfig.platType;
            platConfig.reqInter = bidPlatConfig.reqInter;
            platConfig.adzPlat = bidPlatConfig.adzPlat;
            platConfig.customParams = bidPlatConfig.customParams;

            // Returns null in this class, so the maps stay empty unless a subclass builds
            // adapters.
            AdAdapter adapter = newDAUAdsdapter(adapterClass, platConfig);
            if (adapter != null) {
                adapter.setReqOutTime(NumberUtils.toInt(mBidRequestOutTime * 1000));
                adapter.setBiddingType(type);
                adapter.setFloorPrice(bidPlatConfig.floorPrice);
                if (type.equals(AdsBidType.S2S)) {
                    s2sAdapters.put(bidPlatConfig.platformId, adapter);
                    // Status turns to REQUEST once at least one adapter of a known type is
                    // registered; an adapter of any other type is built but not kept.
                    setBidStatus(AdsBidStatus.REQUEST);
                } else if (type.equals(AdsBidType.C2S)) {
                    c2sAdapters.put(bidPlatConfig.platformId, adapter);
                    setBidStatus(AdsBidStatus.REQUEST);
                } else if (type.equals(AdsBidType.BKS)) {
                    bksAdapters.put(bidPlatConfig.platformId, adapter);
                    setBidStatus(AdsBidStatus.REQUEST);
                }
            }
        }
    }

    private void sortList(List<AdAdapter> list) {
        if (list.size() < 1) {
            return;
        }

        try {
            Collections
                    .sort(list, new Comparator<AdAdapter>() {

                        @Override
                        public int compare(AdAdapter first, AdAdapter second) {
                            int r = 0;

                            // Orders by price from highest to lowest; equal prices compare as 0,
                            // and Collections.sort keeps their insertion order.
                            if (first.getAdPrice() - second.getAdPrice() > 0) {
                                r = -1;
                            } else if (first.getAdPrice().doubleValue() == second.getAdPrice().doubleValue()) {
                                r = 0;
                            } else {
                                r = 1;
                            }

                            return r;
                        }

                    });
        } catch (Exception e) {

        }
    }

    /**
     * Compares a C2S adapter with the best other adapter and returns the one to show; a C2S
     * adapter that wins is taken out of the bid round and loaded for showing.
     */
    protected AdAdapter GetCompareC2SPricePlat(AdAdapter c2sAdapter, AdAdapter highAdapter) {
        // A missing or non-bidding C2S adapter leaves the other adapter in place.
        if (c2sAdapter == null || !c2sAdapter.isBidding()) {
            return highAdapter;
        }
        if (highAdapter != null && !highAdapter.isBidding()) {
            // A C2S price equal to the other adapter's price does not beat it.
            if (c2sAdapter.getAdPrice() <= highAdapter.getAdPrice()) {
                return highAdapter;
            } else {
                bidAdapters.remove(c2sAdapter);
                c2sAdapters.remove(c2sAdapter.getAdPlatId());
                // If a result is pending and the removed adapter was the winner, the next adapter
                // in the list takes over with the one after it as runner-up; with nothing priced
                // left the round turns to BID_FIL.
                if (isSuccessBidAd()) {
                    if (bidAdapters.isEmpty()) {
                        setWinAdapter(null);
                        setBidFalse();
                    } else {
                        if (c2sAdapter == getBidWinAdapter()) {
                            AdAdapter firstAdapter = bidAdapters.get(0);
                            if (firstAdapter.getAdPrice() > 0) {
                                if (bidAdapters.size() >= 2) {
                                    AdAdapter secondAdapter = bidAdapters.get(1);
                                    if (secondAdapter.getAdPrice() > 0) {
                                        firstAdapter.setLosePlat(secondAdapter.getAdPlatId());
                                        firstAdapter.setLosePrice(secondAdapter.getAdPrice());
                                    }
                                }
                                firstAdapter.notifyBidPriceHeigh();
                                setWinAdapter(firstAdapter);
                            } else {
                                setWinAdapter(null);
                                setBidFalse();
                            }
                        }
                    }
                }
                // The other adapter's price replaces the recorded loss price only if it is at
                // least as high, e.g. loss 0.8 and other 1.0 gives 1.0.
                if (highAdapter.getAdPrice() >= c2sAdapter.getLosePrice()) {
                    c2sAdapter.setLosePrice(highAdapter.getAdPrice());
                    c2sAdapter.setLosePlat(highAdapter.getAdPlatId());
                }
                c2sAdapter.setIsOutPlatC2SShowAdapter(true);
                c2sAdapter.handle(0);
                c2sAdapter.checkReceiveBidResult(true, c2sAdapter.getAdPrice(), "wtf", new HashMap<>());
                return c2sAdapter;
            }
        } else {
            bidAdapters.remove(c2sAdapter);
            c2sAdapters.remove(c2sAdapter.getAdPlatId());
            if (isSuccessBidAd()) {
                if (bidAdapters.isEmpty()) {
                    setWinAdapter(null);
                    setBidFalse();
                } else {
                    if (c2sAdapter == getBidWinAdapter()) {
                        AdAdapter firstAdapter = bidAdapters.get(0);
                        if (firstAdapter.getAdPrice() > 0) {
                            if (bidAdapters.size() >= 2) {
                                AdAdapter secondAdapter = bidAdapters.get(1);
                                if (secondAdapter.getAdPrice() > 0) {
                                    firstAdapter.setLosePlat(secondAdapter.getAdPlatId());
                                    firstAdapter.setLosePrice(secondAdapter.getAdPrice());
                                }
                            }
                            firstAdapter.notifyBidPriceHeigh();
                            setWinAdapter(firstAdapter);
                        } else {
                            setWinAdapter(null);
                            setBidFalse();
                        }
                    }
                }
            }
            c2sAdapter.setLosePrice(0.0);
            c2sAdapter.setLosePlat(-1);
            c2sAdapter.setIsOutPlatC2SShowAdapter(true);
            c2sAdapter.handle(0);
            c2sAdapter.checkReceiveBidResult(true, c2sAdapter.getAdPrice(), "wtf", new HashMap<>());
            return c2sAdapter;
        }
    }

    private void clearCache() {
        isBKSBack = false;
        isS2SBack = false;
        isC2SBack = false;
        s2sAdapters.clear();
        c2sAdapters.clear();
        bksAdapters.clear();
        // A synchronized list must be locked by hand while iterating; each adapter is finished
        // except the winner and the shown ad, and every entry is removed.
        synchronized (bidAdapters) {
            Iterator<AdAdapter> iterator = bidAdapters.iterator();
            while (iterator.hasNext()) {
                AdAdapter adapter = iterator.next();
                if (adapter != null && adapter != winAdapter && adapter != mShowAdapter)
                    adapter.finish();
                iterator.remove();
            }
        }
    }

    @Deprecated
    public volatile boolean isStartRequestBid = false;

    protected AdAdapter selectAdapter() {
        return null;
    }
}
