/* Stand-in for the Google Mobile Ads SDK, com.google.android.gms.ads: only the members the project calls. */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

/** What a mediation adapter tells the SDK about its interstitial. */
public interface MediationInterstitialListener {
    void onAdLoaded(MediationInterstitialAdapter adapter);

    void onAdFailedToLoad(MediationInterstitialAdapter adapter, AdError error);

    void onAdOpened(MediationInterstitialAdapter adapter);

    void onAdClosed(MediationInterstitialAdapter adapter);

    void onAdClicked(MediationInterstitialAdapter adapter);

    void onAdLeftApplication(MediationInterstitialAdapter adapter);
}
