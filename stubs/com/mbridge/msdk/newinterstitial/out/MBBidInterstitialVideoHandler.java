/* Stand-in for the Mintegral (Mbridge) ads SDK, com.mbridge.msdk: only the members the project calls. */
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

/** The interstitial video form of the bid interstitial; it plays the same way. */
public class MBBidInterstitialVideoHandler extends MBBidNewInterstitialHandler {

    public MBBidInterstitialVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }
}
