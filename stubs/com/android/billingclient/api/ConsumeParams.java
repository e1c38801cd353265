// Stand-in for Google Play Billing Library's ConsumeParams (see BillingClient).
package com.android.billingclient.api;

public class ConsumeParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String token) {
            params.purchaseToken = token;
            return this;
        }

        /**
         * Skips Play Billing's throw when no token is set.
         */
        public ConsumeParams build() {
            return params;
        }
    }
}
