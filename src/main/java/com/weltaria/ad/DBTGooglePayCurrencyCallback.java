package com.weltaria.ad;

public interface DBTGooglePayCurrencyCallback {
    /** The currency code Play prices the product in. */
    void onGetCurrency(String currency);
}
