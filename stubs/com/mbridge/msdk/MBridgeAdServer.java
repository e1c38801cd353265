/* Stand-in for the Mintegral (Mbridge) ads SDK, com.mbridge.msdk: only the members the project calls. */
package com.mbridge.msdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jh.biddingkit.remote.BidServer;
import com.jh.biddingkit.remote.NoticeHost;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.MBridgeIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import adserver.AdUnits;
import bidding.BidResult;

/**
 * Stand-in of Mintegral's ad server and exchange. Every unit fills unless it is set to NO_FILL
 * (fails) or SILENT (never answers). A unit bids (client-side through BidManager, server-side in
 * the bid server's auction) only with a price set for it; each bid issues a token (or payload)
 * that loads that unit's ad once. A server-side bid's win, loss and billing urls go to the notice
 * host on this machine (loopback), which also serves the native images. Answers come on the main
 * thread; a shown full-screen ad runs AD_DURATION_MS, then the user closes it.
 */
public final class MBridgeAdServer {
    public static final int FILL = 0, NO_FILL = 1, SILENT = 2;
    public static final long AD_DURATION_MS = 5000;
    /** Network id of Mintegral in bid requests. */
    static final String NETWORK_ID = "15";

    public static final Handler main = new Handler(Looper.getMainLooper());
    public static final AdUnits units = new AdUnits();
    /** Issued bid tokens and payloads, each with the unit it loads. */
    private static final Map<String, String> issued = new ConcurrentHashMap<>();
    /** Win and loss notices received, in order ("win <token>", "loss <token> <reason>"). */
    public static final List<String> notices = Collections.synchronizedList(new ArrayList<>());
    private static final AtomicInteger serial = new AtomicInteger();

    static {
        BidServer.registerExchange(NETWORK_ID, (slotPlatId, request) -> {
            Double price = units.bids.get(String.valueOf(request.getPlacementId()));
            if (price == null || TextUtils.isEmpty(request.getToken())) {
                return null;
            }
            String payload = issue(request.getPlacementId(), "payload");
            String host = NoticeHost.url() + "/mintegral/" + slotPlatId;
            return new BidResult(slotPlatId, price, payload, payload, host + "/win?bid=" + payload, host + "/loss?bid=" + payload,
                    host + "/bill?bid=" + payload, "bid-" + slotPlatId);
        });
    }

    private MBridgeAdServer() {
    }

    public static void reset() {
        units.reset();
        issued.clear();
        notices.clear();
    }

    public static Double bid(String unitId) {
        return unitId == null ? null : units.bids.get(unitId);
    }

    public static String issue(String unitId, String kind) {
        String token = kind + "-" + unitId + "-" + serial.incrementAndGet();
        issued.put(token, unitId);
        return token;
    }

    public static String newRequestId() {
        return "req-" + serial.incrementAndGet();
    }

    public static void notice(String notice) {
        notices.add(notice);
    }

    public static Campaign campaign(String unitId) {
        return new Campaign("Game of " + unitId, "An ad of unit " + unitId, "Install", NoticeHost.url() + "/creative/" + unitId + ".png");
    }

    /**
     * Answers the load of a unit's ad, plain (token null) or from an issued token of that unit,
     * which is used up: ok, or fail with a message; a SILENT unit never answers.
     */
    public static void answerLoad(String unitId, String token, Runnable ok, Consumer<String> fail) {
        Integer fill = unitId == null ? null : units.fills.get(unitId);
        if (fill != null && fill == SILENT) {
            return;
        }
        boolean tokenOk = token == null || unitId != null && unitId.equals(issued.remove(token));
        main.post(() -> {
            if (!tokenOk) {
                fail.accept("invalid bid token for unit " + unitId);
            } else if (TextUtils.isEmpty(unitId) || fill != null && fill == NO_FILL) {
                fail.accept("no fill for unit " + unitId);
            } else {
                ok.run();
            }
        });
    }

    /** A full-screen ad plays: it starts, runs AD_DURATION_MS to its end, and the user closes it. */
    public static void play(Runnable start, Runnable complete, Runnable close) {
        main.post(start);
        main.postDelayed(() -> {
            complete.run();
            close.run();
        }, AD_DURATION_MS);
    }

    public static MBridgeIds ids(String unitId) {
        return new MBridgeIds(unitId);
    }
}
