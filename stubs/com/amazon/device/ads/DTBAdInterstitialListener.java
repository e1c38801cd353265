/* Stand-in for Amazon Publisher Services (APS) ads SDK, com.amazon.device.ads: only the members the project calls. */
package com.amazon.device.ads;

import android.view.View;

public interface DTBAdInterstitialListener {
    void onAdLoaded(View view);

    void onAdFailed(View view);

    void onAdClicked(View view);

    void onAdLeftApplication(View view);

    void onAdOpen(View view);

    void onAdClosed(View view);

    void onImpressionFired(View view);
}
