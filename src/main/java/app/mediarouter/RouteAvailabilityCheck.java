/*
 * Reports every route as unavailable: isRouteAvailable returns false for any argument.
 */
package app.mediarouter;

import com.lormetix.adn.route.RouteInfo;

public final class RouteAvailabilityCheck {

    public static boolean isRouteAvailable(RouteInfo routeInfo) {
        return false;
    }
}
