/*
 * Receives owned purchases from BillingStrategy.queryPurchases, which asks isSubscriptionSupported
 * to decide whether a subscription query follows.
 */
package billinglistener;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesQueryListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);

    /** Whether subscriptions are queried too. */
    boolean isSubscriptionSupported();
}
