/* Stand-in for Amazon Publisher Services (APS) ads SDK, com.amazon.device.ads: only the members the project calls. */
package com.amazon.device.ads;

/** The size of an ad slot in a bid request. */
public class DTBAdSize {
    final String slotUUID;

    DTBAdSize(String slotUUID) {
        this.slotUUID = slotUUID;
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUUID) {
            super(slotUUID);
        }
    }
}
