package com.jh.biddingkit.remote;

import com.jh.utils.LogUtil;
import com.utils.AdsBidType;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import bidding.BidRequest;
import bidding.BidResult;
import threading.ThreadPoolUtils;

/**
 * One server-side auction: sends the round's bid requests (keyed by the slot's plat id) to the
 * maker's bid server through BidServer and always calls back once, with the answers or, on
 * failure or timeout, with null.
 */
public class RemoteBidAction {
    private final ConcurrentHashMap<Integer, BidRequest> requests;
    private final AdsBidType type;
    private final double timeoutSec;

    public RemoteBidAction(ConcurrentHashMap<Integer, BidRequest> requests, AdsBidType type, double timeoutSec) {
        this.requests = requests;
        this.type = type;
        this.timeoutSec = timeoutSec;
    }

    public void startRemoteAction(RemoteBidCallback callback) {
        start(AdsBidType.S2S, callback);
    }

    public void startBKSRemoteAction(RemoteBidCallback callback) {
        start(AdsBidType.BKS, callback);
    }

    private void start(final AdsBidType channel, final RemoteBidCallback callback) {
        ThreadPoolUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                List<BidResult> results = null;
                try {
                    results = BidServer.auction(requests, channel, (long) (timeoutSec * 1000));
                } catch (Exception e) {
                    LogUtil.LogE("remote bid " + type + " failed: " + e);
                }
                callback.onAuctionBack(results);
            }
        });
    }
}
