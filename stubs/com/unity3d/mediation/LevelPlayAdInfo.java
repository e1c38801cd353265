// Stand-in for Unity LevelPlay: what LevelPlay tells of a loaded or shown ad.
package com.unity3d.mediation;

public class LevelPlayAdInfo {
    private final String adUnitId, adNetwork, instanceId, creativeId;
    private final double revenue;

    LevelPlayAdInfo(String adUnitId, String adNetwork, String instanceId, double revenue, String creativeId) {
        this.adUnitId = adUnitId;
        this.adNetwork = adNetwork;
        this.instanceId = instanceId;
        this.revenue = revenue;
        this.creativeId = creativeId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public Double getRevenue() {
        return revenue;
    }

    public String getCreativeId() {
        return creativeId;
    }

    /**
     * This stub returns a fixed value for every ad; LevelPlay reports the ad unit's actual format.
     */
    public String getAdFormat() {
        return "REWARDED";
    }

    public String getInstanceName() {
        return adNetwork;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String toString() {
        return adNetwork + " " + instanceId + " " + revenue;
    }
}
