/*
 * Declares starting the install-referrer lookup, reading the ad UTM source, and reporting an event
 * with its parameters.
 */
package com.common.route.installreferrer;

import android.content.Context;

import java.util.HashMap;

public interface InstallReferrerProvider {
    void initInstallReferrer();

    String getAdsUtmSource();

    void onEvent(Context context, int eventType, HashMap<String, Object> params);
}
