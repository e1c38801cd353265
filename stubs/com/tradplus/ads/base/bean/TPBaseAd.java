/* Stand-in for the Tradplus ads SDK, com.tradplus.ads: only the members the project calls. */
package com.tradplus.ads.base.bean;

/** The network's native ad behind a loaded Tradplus native ad. */
public class TPBaseAd {
    public static final int AD_TYPE_NORMAL_NATIVE = 0;

    public int getNativeAdType() {
        return AD_TYPE_NORMAL_NATIVE;
    }
}
