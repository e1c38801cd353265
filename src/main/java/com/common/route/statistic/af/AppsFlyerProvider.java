/*
 * Declares the AppsFlyer calls: SDK start, which can be delayed, the uninstall token from FCM,
 * plain and valued events, revenue with order id, currency and source, online-time events, and a
 * manual session start.
 */
package com.common.route.statistic.af;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public interface AppsFlyerProvider {
    void initSDK(Application application, boolean isDelay);

    void updateServerUninstallToken(String fcmToken);

    void onEventNextDayStart(Context context);

    void onEvent(Context context, String event);

    void onEvent(Context context, String eventName, Map<String, Object> eventValue);

    void onEventRevenue(Context context, Float price, String oid, String currency, String source);

    void onEventOnLineTime(Long unitTimeDelay, int onLineTime);

    void onEventOnLineTimeNum(int time);

    void manualStartLogSession();
}
