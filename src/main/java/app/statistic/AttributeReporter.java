/*
 * Forwards SDK setup and events to every AppsFlyerProvider that ProviderRouter returns. Each call
 * looks the providers up again, and with none registered a call does nothing.
 */
package app.statistic;

import android.app.Application;
import android.content.Context;

import com.common.common.UserAppHelper;
import com.common.route.statistic.af.AppsFlyerProvider;

import java.util.HashMap;

import router.ProviderRouter;

/**
 * Attribution events, handed to every registered AppsFlyerProvider.
 */
public class AttributeReporter {

    public static void init(Application application, boolean isDelay) {
        for (AppsFlyerProvider provider : ProviderRouter.getInstance().getServices(AppsFlyerProvider.class)) {
            provider.initSDK(application, isDelay);
        }
    }

    public static void logEvent(String eventId, HashMap<String, Object> params) {
        for (AppsFlyerProvider provider : ProviderRouter.getInstance().getServices(AppsFlyerProvider.class)) {
            // Events always get the application, not a caller's context.
            provider.onEvent(UserAppHelper.getApplication(), eventId, params);
        }
    }

    public static void reportDayStart(Context context) {
        for (AppsFlyerProvider provider : ProviderRouter.getInstance().getServices(AppsFlyerProvider.class)) {
            provider.onEventNextDayStart(context);
        }
    }

    public static void reportRunLevel(int level) {
        for (AppsFlyerProvider provider : ProviderRouter.getInstance().getServices(AppsFlyerProvider.class)) {
            provider.onEventOnLineTimeNum(level);
        }
    }
}
