package com.jh.adquality;

/**
 * What a show reports about ad quality: the weight of the shown ad and the highest real eCPM in
 * the cache, with its platform and slot.
 */
public class AdQualityReportContext {
    public double showWeight;
    public double highestValue;
    public double highestWeight;
    public int highestPlatform;
    public String highestAdzCode;

    public AdQualityReportContext(int adzPlat, String adzCode, double value, double showWeight, double highestWeight) {
        this.highestPlatform = adzPlat;
        this.highestAdzCode = adzCode;
        this.highestValue = value;
        this.showWeight = showWeight;
        this.highestWeight = highestWeight;
    }
}
