/*
 * Static request helpers: applyRequest has an empty body, resolveResponse always returns null, and
 * isRequestValid always returns true.
 */
package lormetix.request;

import com.lormetix.adn.a.A_2;
import com.lormetix.adn.a.p_2;
import com.lormetix.adn.q.u_2;

public final class AdRequestHelper {

    public static void applyRequest(u_2 request, p_2 config) {
    }

    public static A_2 resolveResponse(u_2 request) {
        return null;
    }

    public static boolean isRequestValid(u_2 request) {
        return true;
    }
}
