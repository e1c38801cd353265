/*
 * Activates Meta app events for the application and logs each value as a purchase in US dollars,
 * using a fresh logger per call.
 */
package app.analytics;

import com.common.common.UserAppHelper;
import com.common.route.ads.meta.MetaProvider;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Meta's app events: activation and purchases (in USD).
 */
public class MetaProviderImpl implements MetaProvider {

    @Override
    public void meteInit() {
        AppEventsLogger.activateApp(UserAppHelper.getApplication());
    }

    @Override
    public void logEvent(double valueToSum) {
        // BigDecimal.valueOf uses the double's string form, so 0.1 is logged as 0.1 rather than
        // its binary expansion.
        AppEventsLogger.newLogger(UserAppHelper.getApplication()).logPurchase(BigDecimal.valueOf(valueToSum), Currency.getInstance("USD"));
    }
}
