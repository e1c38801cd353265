/* Stand-in for the Google Mobile Ads SDK, com.google.android.gms.ads: only the members the project calls. */
package com.google.android.gms.ads;

/** Events of a shown full-screen ad. */
public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
