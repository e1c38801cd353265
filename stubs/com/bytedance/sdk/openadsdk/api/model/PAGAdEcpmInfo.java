/* Stand-in for the Pangle ads SDK, com.bytedance.sdk.openadsdk.api: only the members the project calls. */
package com.bytedance.sdk.openadsdk.api.model;

/** The filling source of an ad and what it pays. */
public class PAGAdEcpmInfo {
    private final String adnName, placement, revenue, biddingType, adUnit, cpm, currency, adFormat, precision;

    public PAGAdEcpmInfo(String adnName, String placement, String revenue, String biddingType, String adUnit, String cpm,
                         String currency, String adFormat, String precision) {
        this.adnName = adnName;
        this.placement = placement;
        this.revenue = revenue;
        this.biddingType = biddingType;
        this.adUnit = adUnit;
        this.cpm = cpm;
        this.currency = currency;
        this.adFormat = adFormat;
        this.precision = precision;
    }

    public String getAdnName() {
        return adnName;
    }

    public String getPlacement() {
        return placement;
    }

    public String getRevenue() {
        return revenue;
    }

    public String getBiddingType() {
        return biddingType;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getCpm() {
        return cpm;
    }

    public String getCurrency() {
        return currency;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public String getPrecision() {
        return precision;
    }

    @Override
    public String toString() {
        return adnName + "/" + placement + " " + revenue + " " + currency;
    }
}
