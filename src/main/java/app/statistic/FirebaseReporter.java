/*
 * Forwards analytics, user-property and push-message calls to the Firebase and FCM provider
 * services found through ProviderRouter. The FirebaseProvider is looked up once and cached in a
 * static field. The FCMProvider is looked up again on each call. Every method quietly does nothing
 * when its provider is missing.
 */
package app.statistic;

import android.content.Context;
import android.os.Bundle;

import com.common.route.statistic.firebase.FCMProvider;
import com.common.route.statistic.firebase.FirebaseProvider;

import java.util.Map;

public class FirebaseReporter {

    /**
     * Cache filled by getProvider. It stays null while no service is registered.
     */
    private static FirebaseProvider provider;

    /**
     * The bundle is handed on only after the provider accepts it as a valid FCM bundle. Other
     * bundles are dropped.
     */
    public static void receiveFcmMessage(Bundle message) {
        FCMProvider provider = router.ProviderRouter.getInstance().getService(FCMProvider.class);
        if (provider != null && provider.isValidFCMBundle(message)) {
            provider.receiveMessageFromBundle(message);
        }
    }

    public static void checkInstanceId() {
        FirebaseProvider provider = getProvider();
        if (provider != null) {
            provider.checkAndReportInstanceId();
        }
    }

    /**
     * Sends the event with an empty Bundle rather than null.
     */
    public static void logEventName(String name) {
        logEventBundle(name, new Bundle());
    }

    public static void logEvent(String eventName, Map<String, Object> params) {
        FirebaseProvider provider = getProvider();
        if (provider != null) {
            provider.onEventMap(eventName, params);
        }
    }

    public static void logEventBundle(String eventName, Bundle bundle) {
        FirebaseProvider provider = getProvider();
        if (provider != null) {
            provider.onEventBundle(eventName, bundle);
        }
    }

    public static void setUserProperty(String key, String value) {
        FirebaseProvider provider = getProvider();
        if (provider != null) {
            provider.setUserProperty(key, value);
        }
    }

    /**
     * The first argument is used as the event name. The float revenue is widened to a double under
     * "value", and the int source is sent as text under "ad_platform". The precision string goes
     * under "ad_source" and out goes under "ad_format".
     */
    public static void logAdRevenue(String gameName, float revenue, int source, String out, String precision, int predType){
        Bundle bundle = new Bundle();
        bundle.putDouble("value", revenue);
        bundle.putString("ad_platform", String.valueOf(source));
        bundle.putString("ad_source", precision);
        bundle.putString("ad_format", out);
        bundle.putInt("precision_type", predType);
        bundle.putString("currency", "");
        FirebaseReporter.logEventBundle(gameName, bundle);
    }

    public static void initAnalytics(Context ctx) {
        FirebaseProvider provider = getProvider();
        if (provider != null) {
            provider.initAnalytics(ctx);
        }
    }

    public static void setDmaConsent() {
        FirebaseProvider provider = getProvider();
        if (provider != null) {
            provider.setDMAConsent();
        }
    }

    /**
     * Uses a fresh FCMProvider lookup, not the cached FirebaseProvider.
     */
    public static void initFcm() {
        FCMProvider provider = router.ProviderRouter.getInstance().getService(FCMProvider.class);
        if (provider != null) {
            provider.fcmInit();
        }
    }

    /**
     * A null lookup is not cached, so the next call tries the router again. Once a provider is
     * found, it is reused for the rest of the process.
     */
    private static FirebaseProvider getProvider() {
        if (provider == null) {
            provider = router.ProviderRouter.getInstance().getService(FirebaseProvider.class);
        }
        return provider;
    }
}
