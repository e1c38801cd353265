package com.jh.biddingkit.remote;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

import bidding.BidRequest;
import bidding.BidResult;

/**
 * Stand-in for the OpenRTB demand partners the maker's bid server asks for OpenRTB platforms
 * (requests with openRtb 1). They answer every request with a bid made from it: material type 2
 * gets an OpenRTB native response, any other plain HTML; both name the slot and the platform's
 * ids and link to the partner; the native image comes from the notice host on this machine
 * (loopback). The price is 10 % over the request's floor, at least 1.0. The win, loss and billing
 * urls go to the notice host and name the partner (the request's plat id) and the slot's plat id.
 */
final class OrtbDsp implements BidServer.Exchange {
    static final OrtbDsp INSTANCE = new OrtbDsp();
    private static final AtomicInteger counter = new AtomicInteger();

    @Override
    public BidResult bid(String slotPlatId, BidRequest request) {
        String id = "ortb-" + counter.incrementAndGet();
        String host = NoticeHost.url() + "/dsp" + request.getPlatId() + "/" + slotPlatId;
        String name = TextUtils.htmlEncode(request.getzKey() + " " + request.getIdVal());
        String click = host + "/click?bid=" + id;
        String adm = request.getMaterialType() == 2
                ? "{\"native\":{\"ver\":\"1.2\",\"assets\":[{\"id\":1,\"title\":{\"text\":\"Ad " + name + "\"}},"
                + "{\"id\":2,\"img\":{\"url\":\"" + NoticeHost.url() + "/creative/ortb.png\",\"w\":320,\"h\":50}},"
                + "{\"id\":3,\"data\":{\"type\":2,\"value\":\"Offer for " + name + "\"}},"
                + "{\"id\":4,\"data\":{\"type\":12,\"value\":\"Open\"}}],\"link\":{\"url\":\"" + click + "\"}}}"
                : "<html><body style=\"margin:0\"><a href=\"" + click + "\">Ad " + name + "</a></body></html>";
        double price = Math.max(1.0, request.getBidFloor() * 1.1);
        return new BidResult(slotPlatId, price, "", adm, host + "/win?bid=" + id, host + "/loss?bid=" + id,
                host + "/bill?bid=" + id, id);
    }
}
