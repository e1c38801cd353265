/*
 * Adapts the routing provider interface to the tracker singleton; each method forwards its
 * arguments to one tracker call and keeps no state of its own.
 */
package app.analytics;

import android.app.Application;
import android.content.Context;

import com.common.route.statistic.af.AppsFlyerProvider;

import java.util.Map;

public class AppsFlyerProviderImpl implements AppsFlyerProvider {
    @Override
    public void initSDK(Application application, boolean isDebug) {
        // Startup goes through the tracker's delayed path, and manualStartLogSession below
        // triggers the delayed report.
        AppsFlyerTracker.getInstance().initWithDelay(application,isDebug);
    }

    @Override
    public void updateServerUninstallToken(String fcmToken) {
        AppsFlyerTracker.getInstance().updateUninstallToken(fcmToken);
    }

    @Override
    public void onEventNextDayStart(Context context) {
        AppsFlyerTracker.getInstance().reportNextDayStart(context);
    }

    @Override
    public void onEvent(Context context, String afevent) {
        AppsFlyerTracker.getInstance().logDayEvent(context,afevent);
    }

    @Override
    public void onEvent(Context context, String eventName, Map<String, Object> eventValue) {
        AppsFlyerTracker.getInstance().logEvent(context,eventName,eventValue);
    }

    @Override
    public void onEventRevenue(Context context, Float price, String oid, String currency, String source) {
        // The tracker takes these arguments in a different order from this interface: source comes
        // before oid and currency. A change to either signature must keep this mapping aligned.
        AppsFlyerTracker.getInstance().reportRevenue(context,price,source,oid,currency);
    }

    @Override
    public void onEventOnLineTime(Long unitTimeDelay, int onLineTime) {
        AppsFlyerTracker.getInstance().logUserDuration(unitTimeDelay,onLineTime);
    }

    @Override
    public void onEventOnLineTimeNum(int time) {
        AppsFlyerTracker.getInstance().reportTimeLevel(time);
    }

    @Override
    public void manualStartLogSession() {
        AppsFlyerTracker.getInstance().triggerDelayedReport();
    }
}
