/* Stand-in for the Google Mobile Ads SDK, com.google.android.gms.ads: only the members the project calls. */
package com.google.android.gms.ads.mediation;

/** A mediation adapter's interstitial (no members are used). */
public interface MediationInterstitialAdapter {
}
