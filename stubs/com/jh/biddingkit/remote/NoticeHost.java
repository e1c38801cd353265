/* Stand-in for the ad networks' notice and creative hosts, shared by the ad-server stand-ins. */
package com.jh.biddingkit.remote;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * One host on this machine (loopback), started on first use, for every ad-server stand-in: it
 * serves the native creatives (a placeholder image under /creative/) and records every other
 * request it gets, the win, loss and billing notices of the bids, in order.
 */
public final class NoticeHost {
    /** A 16x16 solid blue PNG: the creative of every native ad. */
    private static final byte[] IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mMwKLhAEmIY1TCqYfhqAAAEDXAQUDhtewAAAABJRU5ErkJggg==");
    /** Path and query of each notice received ("/dsp55/9001/win?bid=ortb-1"). */
    public static final List<String> notices = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;

    private NoticeHost() {
    }

    /** The host's base url, "http://127.0.0.1:port". */
    public static synchronized String url() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/creative/", exchange -> {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, IMAGE.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(IMAGE);
                }
            });
            server.createContext("/", exchange -> {
                notices.add(exchange.getRequestURI().toString());
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
