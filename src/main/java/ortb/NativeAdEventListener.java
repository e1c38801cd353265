package ortb;

/**
 * Display and click of an OpenRTB native ad.
 */
public interface NativeAdEventListener {
    void onDisplay();

    void onClick();
}
