/*
 * Callbacks GooglePayHelper uses to report billing setup success or failure, verified purchase
 * lists, and the acknowledge or consume result for each token.
 */
package billing.google;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseCallback {
      void onSetupSucceeded();

    void onSetupFailed();

    void onPurchasesQueried(List<Purchase> purchases);

     void onTokenHandled(String token, BillingResult result);
}
