package com.jh.biddingkit.remote;

import android.text.TextUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import bidding.BidRequest;
import bidding.BidResult;

/**
 * Stand-in for the OpenRTB demand partners the maker's bid server asks for OpenRTB platforms
 * (requests with openRtb 1). They answer every request with a bid made from it: material type 2
 * gets an OpenRTB native response, any other plain HTML; both name the slot and the platform's
 * ids and link to the partner; the native image comes from a creative host on this machine
 * (loopback). The price is 10 % over the request's floor, at least 1.0. The win, loss and billing
 * urls name the partner (the request's plat id) and the slot's plat id.
 */
final class OrtbDsp implements BidServer.Exchange {
    static final OrtbDsp INSTANCE = new OrtbDsp();
    private static final AtomicInteger counter = new AtomicInteger();
    /** A 16x16 solid blue PNG: the image of every native ad. */
    private static final byte[] IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mMwKLhAEmIY1TCqYfhqAAAEDXAQUDhtewAAAABJRU5ErkJggg==");
    private static HttpServer creativeHost;

    @Override
    public BidResult bid(String slotPlatId, BidRequest request) {
        String id = "ortb-" + counter.incrementAndGet();
        String host = "https://dsp" + request.getPlatId() + ".invalid/" + slotPlatId;
        String name = TextUtils.htmlEncode(request.getzKey() + " " + request.getIdVal());
        String click = host + "/click?bid=" + id;
        String adm = request.getMaterialType() == 2
                ? "{\"native\":{\"ver\":\"1.2\",\"assets\":[{\"id\":1,\"title\":{\"text\":\"Ad " + name + "\"}},"
                + "{\"id\":2,\"img\":{\"url\":\"" + imageUrl() + "\",\"w\":320,\"h\":50}},"
                + "{\"id\":3,\"data\":{\"type\":2,\"value\":\"Offer for " + name + "\"}},"
                + "{\"id\":4,\"data\":{\"type\":12,\"value\":\"Open\"}}],\"link\":{\"url\":\"" + click + "\"}}}"
                : "<html><body style=\"margin:0\"><a href=\"" + click + "\">Ad " + name + "</a></body></html>";
        double price = Math.max(1.0, request.getBidFloor() * 1.1);
        return new BidResult(slotPlatId, price, "", adm, host + "/win?bid=" + id, host + "/loss?bid=" + id,
                host + "/bill?bid=" + id, id);
    }

    private static synchronized String imageUrl() {
        if (creativeHost == null) {
            try {
                creativeHost = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                creativeHost.createContext("/img.png", exchange -> {
                    exchange.getResponseHeaders().set("Content-Type", "image/png");
                    exchange.sendResponseHeaders(200, IMAGE.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(IMAGE);
                    }
                });
                creativeHost.start();
            } catch (IOException e) {
                return "";
            }
        }
        return "http://" + creativeHost.getAddress().getHostString() + ":" + creativeHost.getAddress().getPort() + "/img.png";
    }
}
