package explore;

/**
 * The floor an explore request asks its platform for, and the cache key it runs under.
 */
public class PlatExtraParam {
    private double maxFloorPrice;
    private int platID;

    public void setMaxFloorPrice(double maxFloorPrice) {
        this.maxFloorPrice = maxFloorPrice;
    }

    public double getMaxFloorPrice() {
        return maxFloorPrice;
    }

    public void setPlatID(int platID) {
        this.platID = platID;
    }

    public int getPlatID() {
        return platID;
    }
}
