/*
 * setRouteEnabled has an empty body, so calling it has no effect.
 */
package app.mediarouter;

import com.lormetix.adn.route.RouteConfig;

public final class RouteStateHelper {

    public static void setRouteEnabled(RouteConfig.Option option, boolean enabled) {
    }
}
