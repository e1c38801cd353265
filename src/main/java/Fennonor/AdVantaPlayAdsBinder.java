/*
 * Offers three static methods taking a play-ads listener, one also an enabled flag; each body is
 * empty, so calls change no state.
 */
package Fennonor;

import com.adv.advanta.listener.AdVantaPlayAdsListener;

public final class AdVantaPlayAdsBinder {

    public static void bindPlayAdsListener(AdVantaPlayAdsListener listener) {
    }

    public static void registerPlayAdsListener(AdVantaPlayAdsListener listener) {
    }

    public static void setPlayAdsListenerEnabled(AdVantaPlayAdsListener listener, boolean enabled) {
    }
}
