/* Stand-in for the LormeTix ADN SDK (the maker's own ad network), com.lormetix.adn: only the members the project calls. */
package com.lormetix.adn.ads;

/** A loaded ad: its revenue (the won bid's price) and creative. */
public class LormeTixAd {
    private final double revenue;
    private final String creativeId;

    public LormeTixAd(double revenue, String creativeId) {
        this.revenue = revenue;
        this.creativeId = creativeId;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
