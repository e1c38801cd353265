/*
 * Declares consent checks that take a Context where the signature asks for one: EEA data
 * collection and use, personal ads, and the state code. It also declares two dialogs, one in the
 * launcher and one in the app, which report through NewGDPRDelegate, while UMP results go to a
 * UmpResultListener.
 */
package com.common.route.privacy;

import android.content.Context;

/**
 * Consent (GDPR) provider, found through the provider registry.
 */
public interface GDPRProvider {
    boolean canCollectDataInEEA(Context context);

    boolean canUsePrivacyDataInEEA(Context context);

    int getGDPRStateCode(Context context);

    void init(Context context);

    boolean isAllowShowPersonalAds(Context context);

    boolean isAlreadyAgreedGDPR();

    boolean isSatisfiedGDPREngagement();

    boolean isShowingGDPRDialog();

    boolean isUseUmp();

    boolean locationInEeaOrUnknown();

    void setUmpResultListener(UmpResultListener listener);

    void showGDPRInApp(Context context, int fromPage, String source, NewGDPRDelegate newGDPRDelegate);

    void showGDPRInLauncher(Context context, NewGDPRDelegate newGDPRDelegate);
}
