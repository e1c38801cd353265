// Stand-in for Google Play Billing Library's SkuDetails (see BillingClient): a one-time product
// priced in USD.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku, title, description, price;

    SkuDetails(String sku, String title, String description, String price) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Dollar sign plus the given text, always USD, unlike Play Billing's formatted store-currency
     * price.
     */
    public String getPrice() {
        return "$" + price;
    }

    public String getPriceCurrencyCode() {
        return "USD";
    }

    public String getType() {
        return BillingClient.ProductType.INAPP;
    }

    public String getSubscriptionPeriod() {
        return "";
    }
}
