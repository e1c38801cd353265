/* Stand-in for Amazon Publisher Services (APS) ads SDK, com.amazon.device.ads: only the members the project calls. */
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError error);

    void onSuccess(DTBAdResponse response);
}
