/*
 * Queries product details and launches purchases through the ProductDetails API of Play Billing.
 * queryProductDetails turns the id list into one query and hands the client's answer straight to
 * the DetailsResponseListener. The ProductDetails it returns are what launchPurchase expects as
 * its details argument. The launch result is only logged, and nothing is returned to the caller.
 */
package billingstrategy;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.common.pay.PayLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import billinglistener.DetailsResponseListener;

/**
 * The ProductDetails API, used where Play supports it.
 */
public class ProductDetailsStrategy extends BillingStrategy {
    private static final String TAG = "PayModule-ProductDetailsStrategy";

    @Override
    public void queryProductDetails(BillingClient client, String productType, List<String> productIds,
                                    final DetailsResponseListener listener) {
        // Every id becomes one Product with the same productType, so a single call queries either
        // one-time products or subscriptions, not both.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(productType).build());
        }
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
                        // The result and list are passed on unchanged; no filtering or error
                        // handling happens here.
                        listener.onProductDetailsResponse(result, list);
                    }
                });
    }

    @Override
    public void launchPurchase(BillingClient client, Activity activity, String productId, Object details,
                               String accountId) {
        // details must be the ProductDetails from this strategy's query; a SkuDetails or any other
        // object throws ClassCastException here.
        ProductDetails productDetails = (ProductDetails) details;
        BillingFlowParams.ProductDetailsParams.Builder item = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        // A subscription is bought through one of its offers; the first is the base plan.
        if (productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
            // A one-time product has no offer list and is launched without an offer token; for a
            // subscription with several offers, only the first one's token is used.
            item.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        BillingResult result = client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(item.build()))
                .setObfuscatedAccountId(accountId)
                .build());
        // Only the launch response code is logged; the method returns nothing, so a failed launch
        // is not reported to the caller.
        PayLogger.debug(TAG, "launchBillingFlow " + productId + ": " + result.getResponseCode());
    }
}
