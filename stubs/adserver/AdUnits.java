/* Shared part of the ad-network stand-ins' ad servers (LormeTix, Mintegral, Maticoo, Vungle): the fill and the bid set for each unit. */
package adserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The fill (the server's FILL, NO_FILL, ...) and the bid price set for each unit of one network's
 * stand-in ad server; a unit with no fill set fills, one with no bid set does not bid.
 */
public final class AdUnits {
    public final Map<String, Integer> fills = new ConcurrentHashMap<>();
    public final Map<String, Double> bids = new ConcurrentHashMap<>();

    public void setFill(String unitId, int fill) {
        fills.put(unitId, fill);
    }

    /** The unit's bid, in dollars per thousand shows. */
    public void setBid(String unitId, double price) {
        bids.put(unitId, price);
    }

    public void reset() {
        fills.clear();
        bids.clear();
    }
}
