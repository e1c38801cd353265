/*
 * applyRouteSettings and resetRouteSettings have empty bodies; computeTimeout chooses between two
 * fixed timeouts.
 */
package app.mediarouter;

import com.lormetix.adn.route.RouteSession;

public final class RouteSessionUtils {

    public static void applyRouteSettings(RouteSession session, float volume, float speed) {
    }

    public static void resetRouteSettings(RouteSession session) {
    }

    /**
     * Returns 1,000,000 when the state is 1 and the session is active or connected, and 10,000
     * otherwise.
     */
    public static long computeTimeout(RouteSession session, long currentTime, long elapsedTime) {
        long base = 10000;
        return session.getState() == 1 && (session.isActive() || session.isConnected())
                ? base * 100 : base;
    }
}
