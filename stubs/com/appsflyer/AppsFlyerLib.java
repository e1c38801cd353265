// Stand-in for the AppsFlyer SDK's AppsFlyerLib (attribution SDK, not available here).
// It keeps what it is told, logs each call and answers its start and each logged event at once:
// as sent when init got a dev key; without one it does not start and answers the no-dev-key error.
package com.appsflyer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerStandIn";
    private static final int NO_DEV_KEY = 41;
    private static AppsFlyerLib instance;

    public String devKey;
    public AppsFlyerConversionListener conversionListener;
    public String customerUserId;
    public boolean waitForCustomerUserId;
    public boolean started;
    public String uninstallToken;
    public AppsFlyerConsent consent;
    public final List<String> loggedEvents = new ArrayList<>();
    public final List<Map<String, Object>> loggedValues = new ArrayList<>();
    private final Map<String, Object> settings = new HashMap<>();

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    /**
     * The conversion listener is only stored here and never called, while the real SDK reports
     * install conversion data to it after launch.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        Log.d(TAG, "init devKey=" + devKey);
        return this;
    }

    /**
     * This answers at once and does not hold for waitForCustomerUserId; in the real SDK, that wait
     * keeps the launch back until setCustomerIdAndLogSession gives the id.
     */
    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        started = !TextUtils.isEmpty(this.devKey);
        Log.d(TAG, "start customerUserId=" + customerUserId + " waiting=" + waitForCustomerUserId);
        answer(listener);
    }

    /** Without a dev key nothing reaches AppsFlyer: the request ends in the SDK's no-dev-key error. */
    private void answer(AppsFlyerRequestListener listener) {
        if (listener == null) {
            return;
        }
        if (!TextUtils.isEmpty(devKey)) {
            listener.onSuccess();
        } else {
            listener.onError(NO_DEV_KEY, "No dev key");
        }
    }

    /**
     * The event is only recorded and logged, with an immediate answer, where the real SDK sends it
     * to AppsFlyer and answers later.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        loggedEvents.add(eventName);
        loggedValues.add(eventValues);
        Log.d(TAG, "logEvent " + eventName + " " + eventValues);
        answer(listener);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void setCustomerIdAndLogSession(String id, Context context) {
        customerUserId = id;
        waitForCustomerUserId = false;
        Log.d(TAG, "session logged for " + id);
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    /** One id per install, kept in the app's settings store. */
    public String getAppsFlyerUID(Context context) {
        android.content.SharedPreferences sp = context.getSharedPreferences("appsflyer_standin", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getLeastSignificantBits());
            sp.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    /**
     * The token is only stored, not sent to AppsFlyer as the real SDK does.
     */
    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    public void enableTCFDataCollection(boolean enable) {
        settings.put("tcf", enable);
    }

    public void setConsentData(AppsFlyerConsent consent) {
        this.consent = consent;
    }

    public void setHost(String prefix, String host) {
        settings.put("host", prefix + "." + host);
    }

    public void setLogLevel(AFLogger.LogLevel level) {
        settings.put("logLevel", level);
    }

    public void setDebugLog(boolean debug) {
        settings.put("debug", debug);
    }

    public void setCollectIMEI(boolean collect) {
        settings.put("collectImei", collect);
    }

    public void setCollectAndroidID(boolean collect) {
        settings.put("collectAndroidId", collect);
    }

    public void setImeiData(String imei) {
        settings.put("imei", imei);
    }

    public void setAndroidIdData(String androidId) {
        settings.put("androidId", androidId);
    }

    public void setCollectOaid(boolean collect) {
        settings.put("collectOaid", collect);
    }
}
