// Stand-in for Google Play Billing Library's QueryProductDetailsParams (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    List<Product> products;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryProductDetailsParams params = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> products) {
            params.products = products;
            return this;
        }

        public QueryProductDetailsParams build() {
            return params;
        }
    }

    public static class Product {
        String productId;
        String productType;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final Product product = new Product();

            public Builder setProductId(String id) {
                product.productId = id;
                return this;
            }

            public Builder setProductType(String type) {
                product.productType = type;
                return this;
            }

            /**
             * No checks here, whereas Play Billing throws when the product id or type is missing.
             */
            public Product build() {
                return product;
            }
        }
    }
}
