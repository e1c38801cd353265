/*
 * Receives product details from either billing strategy: SkuDetailsStrategy calls only
 * onSkuDetailsResponse and ProductDetailsStrategy only onProductDetailsResponse, so an implementer
 * handles both.
 */
package billinglistener;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Product details from whichever query the billing strategy uses.
 */
public interface DetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);

    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
