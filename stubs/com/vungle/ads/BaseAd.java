/* Stand-in for the Vungle (Liftoff) ads SDK, com.vungle.ads: only the members the project calls. */
package com.vungle.ads;

import android.content.Context;

public class BaseAd {
    final Context context;
    final String placementId;
    boolean loaded;

    BaseAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public String getCreativeId() {
        return loaded ? "creative-" + placementId : null;
    }
}
