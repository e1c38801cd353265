/*
 * Routes incoming FCM bundles to Firebase. On init it turns on auto-init, reads the token and
 * passes it to every attribution provider registered with the router.
 */
package app.analytics;

import android.os.Bundle;

import com.common.common.UserAppHelper;
import com.common.route.statistic.af.AppsFlyerProvider;
import com.common.route.statistic.firebase.FCMProvider;
import com.google.firebase.messaging.FirebaseMessaging;

import router.ProviderRouter;

/**
 * Firebase Cloud Messaging: its token also serves the attribution SDK's uninstall tracking.
 */
public class FCMProviderImpl implements FCMProvider {

    @Override
    public boolean isValidFCMBundle(Bundle bundle) {
        // A bundle counts as an FCM message only when it carries "google.message_id".
        return bundle != null && bundle.containsKey("google.message_id");
    }

    @Override
    public void receiveMessageFromBundle(Bundle bundle) {
        FirebaseMessaging.getInstance(UserAppHelper.getApplication()).deliver(bundle);
    }

    @Override
    public void fcmInit() {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance(UserAppHelper.getApplication());
        messaging.setAutoInitEnabled(true);
        String token = messaging.getToken();
        // With no provider registered, the token is not passed on.
        for (AppsFlyerProvider provider : ProviderRouter.getInstance().getServices(AppsFlyerProvider.class)) {
            provider.updateServerUninstallToken(token);
        }
    }
}
