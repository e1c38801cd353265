package app.route.impl;

import com.common.common.UserAppHelper;
import com.common.route.report.ReportAppPurchaseProvider;
import com.common.route.statistic.af.AppsFlyerProvider;

import java.util.HashMap;

import app.statistic.FirebaseReporter;
import router.ProviderRouter;

/**
 * Ad revenue (in USD) to attribution (AppsFlyer) and to Firebase analytics. adFrom is the ad
 * platform's id, plat its name, pid the ad unit, precision how exact the network's value is.
 */
public class AdsRevenueProviderImpl implements ReportAppPurchaseProvider {
    private AppsFlyerProvider appsFlyer;

    @Override
    public void init() {
        appsFlyer = ProviderRouter.getInstance().getProvider(AppsFlyerProvider.class);
    }

    @Override
    public void reportAdsRevenue(float value, int adFrom, String pid, String plat, int precision) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("af_revenue", value);
        params.put("af_currency", "USD");
        params.put("ad_platform", plat);
        params.put("ad_unit", pid);
        params.put("ad_from", adFrom);
        params.put("precision", precision);
        if (appsFlyer != null) {
            appsFlyer.onEvent(UserAppHelper.getApplication(), "ad_revenue", params);
        }
        FirebaseReporter.logAdRevenue("ad_impression_revenue", value, adFrom, pid, plat, precision);
    }

    /** Revenue from ads and purchases together. */
    @Override
    public void reportAdsAndPayRevenue(float value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("af_revenue", value);
        params.put("af_currency", "USD");
        if (appsFlyer != null) {
            appsFlyer.onEvent(UserAppHelper.getApplication(), "total_revenue", params);
        }
        FirebaseReporter.logEvent("total_revenue", params);
    }
}
