/*
 * Three static helpers each take a builder and one setting and return the same builder, ignoring
 * the setting, so calls can be chained.
 */
package lormetix.request;

import com.lormetix.adn.I.n_2;
import com.lormetix.adn.q.u_2;

public final class AdConfigHelper {

    public static u_2.a_2 withTimeout(u_2.a_2 builder, int timeout) {
        return builder;
    }

    public static u_2.a_2 withCache(u_2.a_2 builder, boolean enable) {
        return builder;
    }

    public static u_2.a_2 withFilter(u_2.a_2 builder, n_2.b_2 filter) {
        return builder;
    }
}
