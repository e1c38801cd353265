// Stand-in for Google Play Billing Library's AcknowledgePurchaseParams (see BillingClient).
package com.android.billingclient.api;

/**
 * Unlike Play Billing, build accepts a missing purchase token instead of throwing.
 */
public class AcknowledgePurchaseParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String token) {
            params.purchaseToken = token;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
