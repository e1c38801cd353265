// Stand-in for Google Play Billing Library's PurchasesResponseListener (see BillingClient).
package com.android.billingclient.api;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, java.util.List<Purchase> purchases);
}
