package com.ads.adapters;

import com.jh.utils.LogUtil;

/**
 * The LormeTix ADN manager's event report: the show (10001) and click (10002) of an ad mediated
 * by another network, with its mediation id, slot type, network and price (logged here).
 */
public class AdsReportManager {
    private static AdsReportManager instance;

    public static synchronized AdsReportManager getInstance() {
        if (instance == null) {
            instance = new AdsReportManager();
        }
        return instance;
    }

    public void reportAdsEventLormeTix(String uuid, int event, int adzType, String network, double price) {
        LogUtil.LogDByDebug("LormeTix event " + event + " " + uuid + " adzType " + adzType + " " + network + " " + price);
    }
}
