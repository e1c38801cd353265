package listener;

/**
 * Native adapter to controller.
 */
public interface AdStatsSink extends InterstitialAdCallback {
}
