package listener;

/**
 * Banner adapter to controller.
 */
public interface AdEventSink extends InterstitialAdCallback {
}
