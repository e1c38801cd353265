/*
 * Provides one static binding method for an ad listener; its body is empty, so calls have no
 * effect.
 */
package Fennonor;

import com.adv.advanta.listener.AdVantaAdListener;

public final class AdVantaAdListenerBinder {

    public static void bindAdListener(AdVantaAdListener listener) {
    }

}
