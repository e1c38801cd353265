/* Stand-in for the Tradplus ads SDK, com.tradplus.ads: only the members the project calls. */
package com.tradplus.ads.base.bean;

/** The source of a loaded ad and its eCPM. */
public class TPAdInfo {
    public String adSourceName;
    public String adSourceId;
    public String ecpm;
    public boolean isBiddingNetwork;
    public String networkType;

    public TPAdInfo(String adSourceName, String adSourceId, String ecpm, boolean isBiddingNetwork, String networkType) {
        this.adSourceName = adSourceName;
        this.adSourceId = adSourceId;
        this.ecpm = ecpm;
        this.isBiddingNetwork = isBiddingNetwork;
        this.networkType = networkType;
    }
}
