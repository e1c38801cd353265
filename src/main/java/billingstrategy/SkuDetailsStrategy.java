/*
 * Queries product details and launches purchases through the older SkuDetails API of Play Billing.
 * The query sends the whole id list with one product type and passes the client's answer straight
 * to onSkuDetailsResponse. The SkuDetails it yields are what launchPurchase needs as details, and
 * the launch result is only logged.
 */
package billingstrategy;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.common.pay.PayLogger;

import java.util.List;

import billinglistener.DetailsResponseListener;

/**
 * The older SkuDetails API, for a Play Store without ProductDetails.
 */
public class SkuDetailsStrategy extends BillingStrategy {
    private static final String TAG = "PayModule-SkuDetailsStrategy";

    @Override
    public void queryProductDetails(BillingClient client, String productType, List<String> productIds,
                                    final DetailsResponseListener listener) {
        // All ids share one type, so one-time products and subscriptions need separate calls.
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(productIds).setType(productType).build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                        listener.onSkuDetailsResponse(result, list);
                    }
                });
    }

    @Override
    public void launchPurchase(BillingClient client, Activity activity, String productId, Object details,
                               String accountId) {
        BillingResult result = client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setSkuDetails((SkuDetails) details)
                .setObfuscatedAccountId(accountId)
                .build());
        PayLogger.debug(TAG, "launchBillingFlow " + productId + ": " + result.getResponseCode());
    }
}
