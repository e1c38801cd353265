/*
 * Creates a RouteDiscoveryPreference.Builder from route feature strings and the active-scan flag;
 * the caller still has to call build().
 */
package app.mediarouter;

import android.media.RouteDiscoveryPreference;

import java.util.List;

public final class RouteDiscoveryHelper {

    public static RouteDiscoveryPreference.Builder newDiscoveryBuilder(List<String> features, boolean activeScan) {
        return new RouteDiscoveryPreference.Builder(features, activeScan);
    }
}
