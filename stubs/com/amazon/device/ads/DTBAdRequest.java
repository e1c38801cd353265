/* Stand-in for Amazon Publisher Services (APS) ads SDK, com.amazon.device.ads: only the members the project calls. */
package com.amazon.device.ads;

/** A bid request for the slots of the given sizes; the callback hears the first slot's bid. */
public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        DTBAdResponse response = sizes.length == 0 ? null : AmazonAdServer.bid(sizes[0].slotUUID);
        AmazonAdServer.main.post(() -> {
            if (response != null) {
                callback.onSuccess(response);
            } else {
                callback.onFailure(new AdError("no bid"));
            }
        });
    }
}
