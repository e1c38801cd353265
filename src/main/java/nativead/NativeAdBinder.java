/*
 * Holds one static method taking a native ad listener and ad; its body is empty.
 */
package nativead;

import com.lormetix.adn.ads.LormeTixAd;
import com.lormetix.adn.ads.nativead.NativeAdListener;

public final class NativeAdBinder {

    public static void bindNativeAd(NativeAdListener listener, LormeTixAd vastAd) {
    }
}
