/* Stand-in for the Mintegral (Mbridge) ads SDK, com.mbridge.msdk: only the members the project calls. */
package com.mbridge.msdk.out;

import android.content.Context;

/** A rewarded video that loads the ad a bid won, by its payload. */
public class MBBidRewardVideoHandler extends MBRewardVideoHandler {

    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public boolean isBidReady() {
        return isReady();
    }

    public void loadFromBid(String payload) {
        load(payload);
    }

    public void showFromBid() {
        show();
    }
}
