// Stand-in for Meta's (Facebook) app-events SDK, not available here.
// It keeps and logs the activation and the purchases it is given.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static boolean activated;
    public static final List<String> purchases = new ArrayList<>();

    public static void activateApp(android.app.Application application) {
        activated = true;
        Log.d("MetaStandIn", "activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        purchases.add(amount.toPlainString() + " " + currency.getCurrencyCode());
        Log.d("MetaStandIn", "purchase " + amount + " " + currency);
    }
}
