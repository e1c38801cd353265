/*
 * Four static methods take a holder, render also an ad object; every body is empty, so calls have
 * no effect.
 */
package nativeview;

import com.lormetix.adn.a.H_2;
import com.lormetix.adn.v.o_2;

public final class NativeViewController {

    public static void attach(o_2.a_2 holder) {
    }

    public static void detach(o_2.a_2 holder) {
    }

    public static void update(o_2.a_2 holder) {
    }

    public static void render(o_2.a_2 holder, H_2 nativeAd) {
    }
}
