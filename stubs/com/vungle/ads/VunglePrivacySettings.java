/* Stand-in for the Vungle (Liftoff) ads SDK, com.vungle.ads: only the members the project calls. */
package com.vungle.ads;

/** The user's privacy answers the SDK keeps for its ad requests: GDPR consent and COPPA. */
public class VunglePrivacySettings {
    /** The GDPR answer, null while none was given. */
    public static volatile Boolean gdprOptIn;
    public static volatile boolean coppa;

    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        gdprOptIn = optIn;
    }

    public static void setCOPPAStatus(boolean isUserCoppa) {
        coppa = isUserCoppa;
    }
}
