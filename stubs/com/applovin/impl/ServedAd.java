// Stand-in for AppLovin MAX internals: an ad the ad server stand-in served (a MaxAd), and the
// SDK's errors.
package com.applovin.impl;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinAdServer;

public class ServedAd implements MaxAd {
    public static final int NO_FILL = 204;

    private final AppLovinAdServer.Fill fill;
    private final String creativeId;

    public ServedAd(AppLovinAdServer.Fill fill) {
        this.fill = fill;
        creativeId = AppLovinAdServer.nextCreativeId(fill);
    }

    public String getAdUnitId() {
        return fill.adUnitId;
    }

    public String getNetworkName() {
        return fill.network;
    }

    public String getNetworkPlacement() {
        return fill.networkPlacement;
    }

    public double getRevenue() {
        return fill.revenue;
    }

    /**
     * Fixed to exact, whereas MAX can also report estimated, publisher_defined or undefined.
     */
    public String getRevenuePrecision() {
        return "exact";
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String toString() {
        return fill.network + " " + fill.networkPlacement + " " + fill.revenue;
    }

    public static MaxError error(final int code, final String message) {
        return new MaxError() {
            public int getCode() {
                return code;
            }

            public String getMessage() {
                return message;
            }
        };
    }
}
