// Stand-in for AppLovin's MAX ad server, which can't be had here: the ad units set up for this
// app, and for each the network that fills it, that network's placement and the revenue of one
// impression (USD). A unit that was not set up gets no fill; a floor above the revenue's CPM
// gets no fill either.
package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinAdServer {
    public static class Fill {
        public final String adUnitId, network, networkPlacement;
        public final double revenue;

        Fill(String adUnitId, String network, String networkPlacement, double revenue) {
            this.adUnitId = adUnitId;
            this.network = network;
            this.networkPlacement = networkPlacement;
            this.revenue = revenue;
        }
    }

    private static final Map<String, Fill> units = new HashMap<>();
    private static final Map<String, Long> delays = new HashMap<>();
    private static int served;

    public static synchronized void setUp(String adUnitId, String network, String networkPlacement, double revenue) {
        units.put(adUnitId, new Fill(adUnitId, network, networkPlacement, revenue));
    }

    /** The unit's answers come ms after the load. */
    public static synchronized void setDelay(String adUnitId, long ms) {
        delays.put(adUnitId, ms);
    }

    public static synchronized long getDelay(String adUnitId) {
        Long ms = delays.get(adUnitId);
        return ms == null ? 0 : ms;
    }

    public static synchronized void clear() {
        units.clear();
        delays.clear();
    }

    /** The fill for one load, or null; floorCpm is the floor per thousand impressions (0 = none). */
    public static synchronized Fill request(String adUnitId, double floorCpm) {
        Fill fill = units.get(adUnitId);
        if (fill == null || fill.revenue * 1000 < floorCpm) {
            return null;
        }
        served++;
        return fill;
    }

    /** A new creative id for each ad served. */
    public static synchronized String nextCreativeId(Fill fill) {
        return fill.networkPlacement + "-" + served;
    }
}
