/* Stand-in for Amazon Publisher Services (APS) ads SDK, com.amazon.device.ads: only the members the project calls. */
package com.amazon.device.ads;

/** One bid: its price point, the bid info that fetches its ad, and the creative id. */
public class DTBAdResponse {
    final String pricePoint;
    final String bidInfo;
    private final String crid;

    DTBAdResponse(String pricePoint, String bidInfo, String crid) {
        this.pricePoint = pricePoint;
        this.bidInfo = bidInfo;
        this.crid = crid;
    }

    public String getCrid() {
        return crid;
    }
}
