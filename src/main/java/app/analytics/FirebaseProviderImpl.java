/*
 * Gets the FirebaseAnalytics instance from the application on first use; `initAnalytics` replaces
 * it with the instance for the given context. Map events are turned into typed Bundle values and
 * logged through the bundle path. Consent comes from GdprManager, and the instance id is compared
 * with the stored one so that only new or changed ids are reported.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.statistic.firebase.FirebaseProvider;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.EnumMap;
import java.util.Map;

import app.statistic.StatisticReporter;
import consent.GdprManager;

/**
 * Firebase Analytics behind the FirebaseReporter facade.
 */
public class FirebaseProviderImpl implements FirebaseProvider {
    /**
     * Null until first use or `initAnalytics`.
     */
    private FirebaseAnalytics analytics;

    private FirebaseAnalytics analytics() {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(UserAppHelper.getApplication());
        }
        return analytics;
    }

    /**
     * A new or changed instance id is stored ("IDS_INFO_FETCHED_firebase") and the statistics back
     * end is told its ids changed.
     */
    @Override
    public void checkAndReportInstanceId() {
        String id = analytics().getFirebaseInstanceId();
        String key = "IDS_INFO_FETCHED_firebase";
        // A missing stored value reads as null, so the first non-empty id always counts as new.
        String old = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), key, null);
        // An empty or unchanged id stores and reports nothing.
        if (!TextUtils.isEmpty(id) && !id.equals(old)) {
            SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), key, id);
            StatisticReporter.onIdsUpdated();
        }
    }

    /**
     * Whole numbers go as long, other numbers as double, everything else as text.
     */
    @Override
    public void onEventMap(String eventName, Map<String, Object> params) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                // For example, 3 is put as long 3, 2.5f as double 2.5 (a Float is a Number), "x"
                // as text, and a null value as the text "null".
                if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
                    bundle.putLong(entry.getKey(), ((Number) value).longValue());
                } else if (value instanceof Number) {
                    bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
                } else {
                    bundle.putString(entry.getKey(), String.valueOf(value));
                }
            }
        }
        // Map events end up in the same path as bundle events.
        onEventBundle(eventName, bundle);
    }

    @Override
    public void onEventBundle(String eventName, Bundle bundle) {
        analytics().logEvent(eventName, bundle);
    }

    @Override
    public void setUserProperty(String key, String value) {
        analytics().setUserProperty(key, value);
    }

    @Override
    public void initAnalytics(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Outside the EEA everything is granted; inside, as the user consented.
     */
    @Override
    public void setDMAConsent() {
        Context context = UserAppHelper.getApplication();
        boolean inEea = GdprManager.getInstance().isInEea();
        // For example, a user in the EEA who consented to data usage but not to ads
        // personalization gets the three storage and data types granted and ad personalization
        // denied.
        boolean dataUsage = !inEea || GdprManager.getInstance().hasConsentForDataUsage(context);
        boolean adsPersonalization = !inEea || GdprManager.getInstance().hasConsentForAdsPersonalization(context);
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        consent.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, status(dataUsage));
        consent.put(FirebaseAnalytics.ConsentType.AD_STORAGE, status(dataUsage));
        consent.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, status(dataUsage));
        consent.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, status(adsPersonalization));
        analytics().setConsent(consent);
    }

    private static FirebaseAnalytics.ConsentStatus status(boolean granted) {
        return granted ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED;
    }
}
