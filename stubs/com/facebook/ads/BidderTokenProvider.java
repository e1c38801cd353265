/* Stand-in for Meta Audience Network SDK, com.facebook.ads: only the members the project calls. */
package com.facebook.ads;

import android.content.Context;

/** The bidder token that goes with a bid request; null before the SDK has started. */
public class BidderTokenProvider {
    public static String getBidderToken(Context context) {
        return AudienceNetworkAds.initialized ? FacebookAdServer.issueToken() : null;
    }
}
