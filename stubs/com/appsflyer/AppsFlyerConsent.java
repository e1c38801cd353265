// Stand-in for the AppsFlyer SDK's consent value (attribution SDK, not available here).
package com.appsflyer;

public class AppsFlyerConsent {
    public final boolean isGdprUser;
    public final boolean hasConsentForDataUsage;
    public final boolean hasConsentForAdsPersonalization;

    private AppsFlyerConsent(boolean gdpr, boolean dataUsage, boolean adsPersonalization) {
        isGdprUser = gdpr;
        hasConsentForDataUsage = dataUsage;
        hasConsentForAdsPersonalization = adsPersonalization;
    }

    public static AppsFlyerConsent forGDPRUser(boolean dataUsage, boolean adsPersonalization) {
        return new AppsFlyerConsent(true, dataUsage, adsPersonalization);
    }

    public static AppsFlyerConsent forNonGDPRUser() {
        return new AppsFlyerConsent(false, false, false);
    }
}
