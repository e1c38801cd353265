// Stand-in for Google Play Billing Library's QueryPurchasesParams (see BillingClient).
package com.android.billingclient.api;

public class QueryPurchasesParams {
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        public Builder setProductType(String type) {
            params.productType = type;
            return this;
        }

        /**
         * Builds without a product type, whereas Play Billing throws instead.
         */
        public QueryPurchasesParams build() {
            return params;
        }
    }
}
