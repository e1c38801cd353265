/*
 * Casts an object to MediaRouter2.RouteCallback; other types throw ClassCastException.
 */
package app.mediarouter;

import android.media.MediaRouter2.RouteCallback;

public final class RouteCallbackCast {

    public static RouteCallback asRouteCallback(Object callback) {
        return (RouteCallback) callback;
    }
}
