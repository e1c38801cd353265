// Stand-in for Unity LevelPlay: the impression-level revenue of a shown ad.
package com.unity3d.mediation.impression;

public class LevelPlayImpressionData {
    private final String adUnitId, adNetwork;
    private final Double revenue;

    public LevelPlayImpressionData(String adUnitId, String adNetwork, Double revenue) {
        this.adUnitId = adUnitId;
        this.adNetwork = adNetwork;
        this.revenue = revenue;
    }

    public String getMediationAdUnitId() {
        return adUnitId;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public Double getRevenue() {
        return revenue;
    }

    /**
     * This stub always returns "BID"; LevelPlay reports the precision of each impression's
     * revenue.
     */
    public String getPrecision() {
        return "BID";
    }

    public String toString() {
        return adUnitId + " " + adNetwork + " " + revenue;
    }
}
