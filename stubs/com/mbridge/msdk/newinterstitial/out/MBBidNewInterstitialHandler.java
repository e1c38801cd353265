/* Stand-in for the Mintegral (Mbridge) ads SDK, com.mbridge.msdk: only the members the project calls. */
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

/** An interstitial that loads the ad a bid won, by its token or payload. */
public class MBBidNewInterstitialHandler extends MBNewInterstitialHandler {

    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public boolean isBidReady() {
        return isReady();
    }

    public void loadFromBid(String token) {
        load(token);
    }

    public void showFromBid() {
        show();
    }
}
