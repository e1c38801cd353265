package config;

import java.util.HashMap;

import explore.AdmobKVExploreConfig;

/**
 * One bidding platform of a slot. platformId may be virtual: ids from 10000 up are the base
 * platform id times 100 plus a number.
 */
public class BidPlatConfig {
    public int platformId;
    public int adzPlat;
    public int adzType;
    public int timesLimit;
    public int openRtb;
    public int materialType;
    public int platType;
    public int closeAutoRetry;
    public int isVideoInter;
    public String adIdVals;
    public String rate;
    public String platVirIds;
    public double floorPrice;
    public double showTimeOut;
    public double sharePercent;
    public double reqInter;
    public HashMap<String, String> customParams = new HashMap<>();
    public AdmobKVExploreConfig admobKVExploreConfig;
}
