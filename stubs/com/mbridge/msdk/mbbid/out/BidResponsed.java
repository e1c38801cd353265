/* Stand-in for the Mintegral (Mbridge) ads SDK, com.mbridge.msdk: only the members the project calls. */
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeAdServer;

/** A client-side bid: its token loads the ad; the price is in thousandths of the eCPM's unit. */
public class BidResponsed {
    private final String bidToken;
    private final String price;

    BidResponsed(String bidToken, String price) {
        this.bidToken = bidToken;
        this.price = price;
    }

    public String getBidToken() {
        return bidToken;
    }

    public String getPrice() {
        return price;
    }

    public void sendWinNotice(Context context) {
        MBridgeAdServer.notice("win " + bidToken);
    }

    public void sendLossNotice(Context context, BidLossCode code) {
        MBridgeAdServer.notice("loss " + bidToken + " " + code);
    }
}
