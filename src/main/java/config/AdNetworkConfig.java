package config;

/**
 * Virtual id of a network mediated through another one.
 */
public class AdNetworkConfig {
    public int bidding;
    public int platformId;
    public int adzPlat;
    public int virId;
}
