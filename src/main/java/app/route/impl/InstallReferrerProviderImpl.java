/*
 * Connects to the Play install referrer service only while no utm_source is stored. It parses the
 * referrer as a URL query and stores its utm_source in shared preferences. getAdsUtmSource and
 * onEvent later read that stored value. onEvent copies the caller's map, adds the event type and
 * source, and sends it as one statistics event.
 */
package app.route.impl;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.common.common.UserAppHelper;
import com.common.common.utils.DevLog;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.installreferrer.InstallReferrerProvider;

import java.util.HashMap;

import app.statistic.StatisticHelper;

/**
 * Asks Google Play for the referrer the app was installed with, once, and keeps its utm_source.
 */
public class InstallReferrerProviderImpl implements InstallReferrerProvider {
    private static final String TAG = "InstallReferrer";
    private static final String KEY_UTM_SOURCE = "install_referrer_utm_source";

    @Override
    public void initInstallReferrer() {
        // Once a non-empty source is stored, the service is never asked again. A referrer with no
        // utm_source stores "", so the service is asked again on each call.
        if (!TextUtils.isEmpty(getAdsUtmSource())) return;
        InstallReferrerClient client = InstallReferrerClient.newBuilder(UserAppHelper.getApplication()).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        String referrer = client.getInstallReferrer().getInstallReferrer();
                        // The referrer is a query string with no leading "?", and adding one lets
                        // Uri parse it; for example, "utm_source=x&utm_medium=y" gives "x".
                        String source = Uri.parse("?" + referrer).getQueryParameter("utm_source");
                        DevLog.logDebugTagged(TAG, "referrer=" + referrer);
                        SharedPreferencesUtil.getInstance().setString(KEY_UTM_SOURCE, source == null ? "" : source);
                    } catch (RemoteException e) {
                        DevLog.logDebugTagged(TAG, "referrer read failed: " + e);
                    }
                } else {
                    DevLog.logDebugTagged(TAG, "referrer not available, code " + responseCode);
                }
                // Closes the connection after its one answer, whatever the response code.
                client.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    @Override
    public String getAdsUtmSource() {
        return SharedPreferencesUtil.getInstance().getString(KEY_UTM_SOURCE, "");
    }

    /** Sends the event with the install's utm_source added. */
    @Override
    public void onEvent(Context context, int eventType, HashMap<String, Object> params) {
        // The copy leaves the caller's map without the added keys, and a null map gives an event
        // with just these two.
        HashMap<String, Object> event = params == null ? new HashMap<>() : new HashMap<>(params);
        event.put("event_type", eventType);
        event.put("utm_source", getAdsUtmSource());
        StatisticHelper.trackEvent("install_referrer_event", event);
    }
}
