/* Stand-in for the Mintegral (Mbridge) ads SDK, com.mbridge.msdk: only the members the project calls. */
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeAdServer;

import java.util.UUID;

/** Client-side bidding for one unit; the answer comes on the main thread. */
public class BidManager {
    private static final String buyerUid = "buyer-" + UUID.randomUUID();
    private final String unitId;
    private BidListennning listener;

    public BidManager(String placementId, String unitId) {
        this.unitId = unitId;
    }

    /** The device's buyer id: the token of server-side bid requests. */
    public static String getBuyerUid(Context context) {
        return buyerUid;
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        Double price = MBridgeAdServer.bid(unitId);
        BidResponsed response = price == null ? null
                : new BidResponsed(MBridgeAdServer.issue(unitId, "token"), String.valueOf(price * 1000));
        MBridgeAdServer.main.post(() -> {
            if (listener == null) {
                return;
            }
            if (response == null) {
                listener.onFailed("no bid for unit " + unitId);
            } else {
                listener.onSuccessed(response);
            }
        });
    }
}
