package com.jh.biddingkit.remote;

import java.util.List;

import bidding.BidResult;

public interface RemoteBidCallback {
    /**
     * The auction's answers; null or empty when nobody bid or the server was not reached.
     */
    void onAuctionBack(List<BidResult> results);
}
