/*
 * Forwards ad and purchase revenue reports to the report provider that the provider router
 * resolves, through a lazily created singleton. The provider is looked up once, in the private
 * constructor, which also calls init on it. Every public method skips the call when no provider
 * was found.
 */
package app.route;

import com.common.route.report.ReportAppPurchaseProvider;

import router.ProviderRouter;

public class AdsRevenueHelper {

    private volatile static AdsRevenueHelper instance;
    private static ReportAppPurchaseProvider provider;

    /**
     * Fills the static provider field, so the field stays null until the first getInstance call
     * builds the instance.
     */
    private AdsRevenueHelper(){
        provider = ProviderRouter.getInstance().getProvider(ReportAppPurchaseProvider.class);
        init();
    }
    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built object, and the second check inside the lock stops two threads from both constructing
     * one.
     */
    public static AdsRevenueHelper getInstance() {
        if (instance == null) {
            synchronized (AdsRevenueHelper.class) {
                if (instance == null) {
                    instance = new AdsRevenueHelper();
                }
            }
        }
        return instance;
    }
    public void reportAdsRevenue(float value, int adFrom, String pid, String plat, int precision) {
        if (provider != null) provider.reportAdsRevenue(value, adFrom, pid, plat, precision);
    }
    public void reportAdsAndPayRevenue(float value) {
        if (provider != null) provider.reportAdsAndPayRevenue(value);
    }

    public void init() {
        if (provider != null) provider.init();
    }
}
