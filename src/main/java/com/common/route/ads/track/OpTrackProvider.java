package com.common.route.ads.track;

/**
 * Route for tracking ad-revenue purchases and the game account.
 */
public interface OpTrackProvider {
    void reportMaxPurchase(double valueToSum, String base64ofJson);

    void reportGameInfo(String gameUid);

    void reportAdmobPurchase(double valueToSum, String base64ofJson);
}
