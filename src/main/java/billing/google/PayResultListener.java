package billing.google;

/**
 * Hears how a launched purchase failed; called on the main thread.
 */
public interface PayResultListener {
    void onFail(String productId, int code, String msg, String detail);
}
