package com.ads.adapters;

import com.applovin.mediation.MaxAd;
import com.jh.utils.MaxBiddingUtils;

import config.AdzConfig;

/**
 * The id a MAX impression's price is reported under: its unit for AppLovin's own demand, the
 * mediated network's placement otherwise.
 */
public class MaxReportPid {
    public static String getReportPid(MaxAd ad, AdzConfig adzConfig, boolean isBidding) {
        return MaxBiddingUtils.getInstance().getMaxBiddingReportPid(ad.getNetworkName(), ad.getNetworkPlacement(), adzConfig, ad.getAdUnitId(), isBidding);
    }
}
