// Stand-in for Google Play Billing Library's BillingResult (see BillingClient).
package com.android.billingclient.api;

public class BillingResult {
    private int responseCode;

    static BillingResult of(int code) {
        return newBuilder().setResponseCode(code).build();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int code) {
            result.responseCode = code;
            return this;
        }

        /**
         * Returns one shared result, unlike Play Billing's build, which makes a new one.
         */
        public BillingResult build() {
            return result;
        }
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode;
    }
}
