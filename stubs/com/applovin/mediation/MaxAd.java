// Stand-in for AppLovin MAX: a loaded ad as MAX describes it (unit, filling network, its
// placement, revenue of the impression in USD and how exact it is, creative).
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    double getRevenue();

    String getRevenuePrecision();

    String getCreativeId();
}
