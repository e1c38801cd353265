/* Stand-in for the Moloco ads SDK, com.moloco.sdk.publisher: only the members the project calls. */
package com.moloco.sdk.publisher;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jh.biddingkit.remote.BidServer;
import com.jh.biddingkit.remote.NoticeHost;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import bidding.BidResult;

/**
 * Stand-in of Moloco's ad server and exchange. A unit bids in server-side auctions only with a
 * price set for it and a bid token the SDK issued; each bid issues a payload that loads that
 * unit's ad once. The bid's notice and billing urls point at the notice host on this machine
 * (loopback), which keeps each request it gets. Answers come on the main thread; a shown ad runs
 * AD_DURATION_MS, then the user closes it.
 */
public final class MolocoAdServer {
    public static final long AD_DURATION_MS = 5000;
    /** Network id of Moloco in bid requests. */
    static final String NETWORK_ID = "168";
    static final Handler main = new Handler(Looper.getMainLooper());
    private static final Map<String, Double> bids = new ConcurrentHashMap<>();
    /** Issued tokens (to the mediation) and payloads (to the unit). */
    private static final Map<String, String> issued = new ConcurrentHashMap<>();
    private static final AtomicInteger serial = new AtomicInteger();
    /** How long a bid token takes to come. */
    public static volatile long tokenDelayMs = 50;

    static {
        BidServer.registerExchange(NETWORK_ID, (slotPlatId, request) -> {
            Double price = bids.get(String.valueOf(request.getPlacementId()));
            if (price == null || TextUtils.isEmpty(request.getToken()) || !issued.containsKey(request.getToken())) {
                return null;
            }
            String unit = request.getPlacementId();
            String payload = "payload-" + unit + "-" + serial.incrementAndGet();
            issued.put(payload, unit);
            String urls = NoticeHost.url() + "/moloco/%s?unit=" + unit;
            return new BidResult(slotPlatId, price, payload, payload, String.format(urls, "win") + "&price=${AUCTION_MINIMUM_BID_TO_WIN}",
                    String.format(urls, "loss"), String.format(urls, "bill"), "bid-" + serial.get());
        });
    }

    private MolocoAdServer() {
    }

    /** The unit's bid, in dollars per thousand shows. */
    public static void setBid(String unit, double price) {
        bids.put(unit, price);
    }

    public static void reset() {
        bids.clear();
        issued.clear();
        tokenDelayMs = 50;
        Moloco.initialized = false;
    }

    static String issueToken(MediationInfo mediationInfo) {
        String token = "token-" + mediationInfo.getName() + "-" + serial.incrementAndGet();
        issued.put(token, mediationInfo.getName());
        return token;
    }

    /** Loads the unit's ad from a payload issued for it, which is used up. */
    static void answerLoad(String unit, String payload, Runnable ok, Consumer<MolocoAdError> fail) {
        boolean valid = unit != null && payload != null && unit.equals(issued.remove(payload));
        main.post(() -> {
            if (valid) {
                ok.run();
            } else {
                fail.accept(new MolocoAdError(MolocoAdError.ErrorType.AD_LOAD_FAILED, "invalid bid response for " + unit));
            }
        });
    }
}
