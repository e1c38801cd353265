/*
 * Declares the Firebase Analytics calls: start with a context, events as a Map or a Bundle, user
 * properties, instance-id reporting, and DMA consent.
 */
package com.common.route.statistic.firebase;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

public interface FirebaseProvider {
    void checkAndReportInstanceId();

    void onEventMap(String eventName, Map<String, Object> params);

    void onEventBundle(String eventName, Bundle bundle);

    void setUserProperty(String key, String value);

    void initAnalytics(Context context);

    void setDMAConsent();
}
