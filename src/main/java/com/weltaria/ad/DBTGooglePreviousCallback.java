package com.weltaria.ad;

/**
 * The answer to "does the user already own this product?".
 */
public interface DBTGooglePreviousCallback {
    void allowBuy();

    void onFail(int code, String msg);

    /** The owned purchases were not known yet; ask again. */
    void onRetryPay();

    void isAlreadyBuy(DBTGoogleBean bean);
}
