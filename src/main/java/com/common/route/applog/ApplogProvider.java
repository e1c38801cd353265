/*
 * Declares reporting of a pay purchase event and an online-time count per level.
 */
package com.common.route.applog;

public interface ApplogProvider {
    void eventPayPurchase(String orderId, String currencyType, String eventType, int amount, String payId, boolean status, float price);

    void onEventOnLineTimeNum(int level);
}
