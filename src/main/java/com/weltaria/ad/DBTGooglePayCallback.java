package com.weltaria.ad;

import java.util.Map;

/**
 * What DBTGooglePayUtil tells PayManager.
 */
public interface DBTGooglePayCallback {
    /** A purchase failed; toastMsg is for the user. */
    void onFail(String orderId, int code, String toastMsg, String errorMsg);

    /**
     * A paid purchase {platOrderNo, dbtOrderNo, productId, token, quantity} for the server step;
     * runnable finishes it with Play (consume or acknowledge) once the order is verified.
     */
    void doServerResult(boolean success, Map<String, String> maps, Runnable runnable);

    void doEvent(Map<String, String> maps);
}
