package listener;

/**
 * Splash adapter to controller.
 */
public interface AdListenerBundle extends InterstitialAdCallback {
}
