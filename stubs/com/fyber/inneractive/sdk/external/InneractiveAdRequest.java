/* Stand-in for the Fyber (DT Exchange) Inneractive SDK, com.fyber.inneractive.sdk.external: only the members the project calls. */
package com.fyber.inneractive.sdk.external;

public class InneractiveAdRequest {
    final String spotId;
    double floorPrice;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }

    public void setFloorPrice(double floorPrice) {
        this.floorPrice = floorPrice;
    }
}
