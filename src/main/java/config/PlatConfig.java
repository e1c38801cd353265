package config;

import java.util.HashMap;

import explore.AdmobKVExploreConfig;

/**
 * One platform of a slot. priority orders the waterfall groups (lower first), percent weighs
 * platforms of the same priority, price is the platform's eCPM and adIdVals its ids
 * ("appId,placementId").
 */
public class PlatConfig {
    public int platId;
    public int priority;
    public int ensure;
    public int initBidGroup;
    public int floorBidGroup;
    public int timesLimit;
    public int closeAutoRetry;
    public int platType;
    public int adzPlat;
    public double price;
    public double percent;
    public double rate;
    public double sharePercent;
    public double reqInter;
    public double showOutTime;
    public String adIdVals;
    public String admobPlatVirIds;
    public HashMap<String, String> customParams = new HashMap<>();
    public AdmobKVExploreConfig admobKVExploreConfig;

    /**
     * A copy that can be changed on its own: the custom parameters are copied too.
     */
    public PlatConfig deepClone() {
        PlatConfig copy = new PlatConfig();
        copy.platId = platId;
        copy.priority = priority;
        copy.ensure = ensure;
        copy.initBidGroup = initBidGroup;
        copy.floorBidGroup = floorBidGroup;
        copy.timesLimit = timesLimit;
        copy.closeAutoRetry = closeAutoRetry;
        copy.platType = platType;
        copy.adzPlat = adzPlat;
        copy.price = price;
        copy.percent = percent;
        copy.rate = rate;
        copy.sharePercent = sharePercent;
        copy.reqInter = reqInter;
        copy.showOutTime = showOutTime;
        copy.adIdVals = adIdVals;
        copy.admobPlatVirIds = admobPlatVirIds;
        copy.customParams = customParams == null ? null : new HashMap<>(customParams);
        copy.admobKVExploreConfig = admobKVExploreConfig;
        return copy;
    }
}
