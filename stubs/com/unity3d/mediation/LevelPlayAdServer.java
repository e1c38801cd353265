// Stand-in for Unity LevelPlay's mediation server, which can't be had here: the ad units set up
// for this app, and for each the network and network instance that fill it and the revenue of
// one impression (USD). A unit that was not set up gets no fill; a bid floor above the revenue's
// CPM gets no fill either.
package com.unity3d.mediation;

import java.util.HashMap;
import java.util.Map;

public class LevelPlayAdServer {
    private static final Map<String, LevelPlayAdInfo> units = new HashMap<>();
    private static int served;

    public static synchronized void setUp(String adUnitId, String network, String instanceId, double revenue) {
        units.put(adUnitId, new LevelPlayAdInfo(adUnitId, network, instanceId, revenue, null));
    }

    public static synchronized void clear() {
        units.clear();
    }

    /** The ad for one load, with a new creative id, or null; floorCpm 0 = no floor. */
    public static synchronized LevelPlayAdInfo request(String adUnitId, double floorCpm) {
        LevelPlayAdInfo unit = units.get(adUnitId);
        if (unit == null || unit.getRevenue() * 1000 < floorCpm) {
            return null;
        }
        served++;
        return new LevelPlayAdInfo(adUnitId, unit.getAdNetwork(), unit.getInstanceId(), unit.getRevenue(),
                unit.getInstanceId() + "-" + served);
    }
}
