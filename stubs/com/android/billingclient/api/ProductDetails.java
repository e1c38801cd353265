// Stand-in for Google Play Billing Library's ProductDetails (see BillingClient): a one-time product
// priced in USD; the catalogue holds no subscriptions, so no subscription offers are built here.
package com.android.billingclient.api;

import java.util.List;

public class ProductDetails {
    private final String productId, title, description;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String title, String description, String price) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.offer = new OneTimePurchaseOfferDetails(price);
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Always INAPP in this stub, whereas Play Billing reports the product's own type, INAPP or
     * SUBS.
     */
    public String getProductType() {
        return BillingClient.ProductType.INAPP;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return null;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String price;

        OneTimePurchaseOfferDetails(String price) {
            this.price = price;
        }

        /**
         * Fixed to USD with a leading dollar sign, whereas Play Billing gives the user's store
         * currency in its locale format.
         */
        public String getFormattedPrice() {
            return "$" + price;
        }

        public String getPriceCurrencyCode() {
            return "USD";
        }
    }

    public static class SubscriptionOfferDetails {
        PricingPhases phases;
        String offerToken;

        public PricingPhases getPricingPhases() {
            return phases;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }

    public static class PricingPhases {
        List<PricingPhase> list;

        public List<PricingPhase> getPricingPhaseList() {
            return list;
        }
    }

    public static class PricingPhase {
        long micros;
        String formattedPrice, billingPeriod, currencyCode;

        public long getPriceAmountMicros() {
            return micros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }

        public String getPriceCurrencyCode() {
            return currencyCode;
        }
    }
}
