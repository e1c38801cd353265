/*
 * Singleton wrapper that passes purchase events and online-time reports to the app-log provider
 * resolved by the provider router. The provider is fetched once, when the instance is built. Calls
 * made while it is null are dropped without any error.
 */
package app.route;

import com.common.route.applog.ApplogProvider;

import router.ProviderRouter;

public class ApplogHelper {

    private static ApplogProvider provider ;
    private volatile static ApplogHelper instance;

    private ApplogHelper(){
        provider = ProviderRouter.getInstance().getProvider(ApplogProvider.class);
    }
    public static ApplogHelper getInstance() {
        if (instance == null) {
            synchronized (ApplogHelper.class) {
                if (instance == null) {
                    instance = new ApplogHelper();
                }
            }
        }
        return instance;
    }

    public void eventPayPurchase(String orderId, String currencyType, String eventType, int amount, String payId, boolean status, float price) {
        if (provider != null) provider.eventPayPurchase(orderId, currencyType, eventType, amount, payId, status, price);
    }

    /**
     * The duration goes unchanged to the provider's onEventOnLineTimeNum, so its unit is whatever
     * that method expects.
     */
    public void reportOnlineTime(int duration) {
        if (provider != null) provider.onEventOnLineTimeNum(duration);
    }
}
