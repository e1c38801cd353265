package explore;

/**
 * One AdMob KV tier of a platform: its name ("T" and the tier number), its price, and the request
 * key that tells its requests apart from the other tiers'.
 */
public class AdmobKVExploreConfig {
    private final String tier;
    private final double price;
    private int requestKey;

    public AdmobKVExploreConfig(String tier, double price) {
        this.tier = tier;
        this.price = price;
    }

    public String getTier() {
        return tier;
    }

    public double getPrice() {
        return price;
    }

    public void setRequestKey(int requestKey) {
        this.requestKey = requestKey;
    }

    public int getRequestKey() {
        return requestKey;
    }
}
