package billingstrategy;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import billinglistener.DetailsResponseListener;
import billinglistener.PurchasesQueryListener;

/**
 * How one generation of the Play Billing API queries details and launches a purchase; both query
 * owned purchases the same way.
 */
public abstract class BillingStrategy {

    /**
     * One-time products first, then subscriptions when supported; the listener gets both in one
     * list, with the first query's result.
     */
    public void queryPurchases(final BillingClient client, final PurchasesQueryListener listener) {
        client.queryPurchasesAsync(params(BillingClient.ProductType.INAPP), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(final BillingResult result, final List<Purchase> inapp) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || !listener.isSubscriptionSupported()) {
                    listener.onQueryPurchasesResponse(result, inapp);
                    return;
                }
                client.queryPurchasesAsync(params(BillingClient.ProductType.SUBS), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult subsResult, List<Purchase> subs) {
                        List<Purchase> all = new ArrayList<>(inapp);
                        if (subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            all.addAll(subs);
                        }
                        listener.onQueryPurchasesResponse(result, all);
                    }
                });
            }
        });
    }

    private static QueryPurchasesParams params(String type) {
        return QueryPurchasesParams.newBuilder().setProductType(type).build();
    }

    public abstract void queryProductDetails(BillingClient client, String productType, List<String> productIds,
                                             DetailsResponseListener listener);

    /**
     * details is the ProductDetails or SkuDetails this strategy's query gave; accountId travels
     * with the purchase (obfuscated account id) so that its order can be found again.
     */
    public abstract void launchPurchase(BillingClient client, Activity activity, String productId, Object details,
                                        String accountId);
}
