package ortb;

/**
 * Result of reading an OpenRTB native ad.
 */
public interface NativeAdLoadListener {
    void onAdLoad();

    void onAdFail();
}
