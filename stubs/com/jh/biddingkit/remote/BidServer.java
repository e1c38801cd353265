package com.jh.biddingkit.remote;

import com.utils.AdsBidType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import bidding.BidRequest;
import bidding.BidResult;

/**
 * Stand-in for the maker's bid server (the transport of RemoteBidAction). It runs the auction on
 * this device: each request goes to the exchange of its network (the request's plat id), which
 * answers with a bid or with none. Ad-SDK stand-ins register their exchange; with no exchange for
 * a network, its requests get no bid. OpenRTB requests go to the OpenRTB partners (OrtbDsp).
 * Bids at or below the request's floor are dropped. The answer names the slot's plat id the request was sent for.
 */
public final class BidServer {

    /** A network's side of the auction: a bid for the request, or null for none. */
    public interface Exchange {
        BidResult bid(String slotPlatId, BidRequest request);
    }

    private static final Map<String, Exchange> exchanges = new ConcurrentHashMap<>();

    private BidServer() {
    }

    public static void registerExchange(String networkPlatId, Exchange exchange) {
        exchanges.put(networkPlatId, exchange);
    }

    static List<BidResult> auction(Map<Integer, BidRequest> requests, AdsBidType channel, long timeoutMs) {
        List<BidResult> results = new ArrayList<>();
        for (Map.Entry<Integer, BidRequest> entry : requests.entrySet()) {
            BidRequest request = entry.getValue();
            Exchange exchange = request.getOpenRtb() == 1 ? OrtbDsp.INSTANCE
                    : request.getPlatId() == null ? null : exchanges.get(request.getPlatId());
            if (exchange == null) {
                continue;
            }
            BidResult bid = exchange.bid(String.valueOf(entry.getKey()), request);
            if (bid != null && bid.getPrice() > request.getBidFloor()) {
                results.add(bid);
            }
        }
        return results;
    }
}
