package conversion;

import android.app.Application;

import app.statistic.StatisticReporter;

import com.common.common.utils.DevLog;
import com.common.common.utils.SharedPreferencesUtil;

import java.util.Map;

/**
 * Keeps the install's attribution (organic or not, media source, campaign) once the attribution
 * SDK gives it, and has the statistics back end send it with the user properties.
 */
public class ConversionTracker {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void onConversionSuccess(Map<String, Object> conversionData) {
        if (application == null || conversionData == null) {
            return;
        }
        save("AF_STATUS", conversionData.get("af_status"));
        save("AF_MEDIA_SOURCE", conversionData.get("media_source"));
        save("AF_CAMPAIGN", conversionData.get("campaign"));
        StatisticReporter.reportUserProperties();
    }

    public static void onConversionFailure(String errorMessage) {
        DevLog.logDebugTagged("COM-ConversionTracker", "conversion failed: " + errorMessage);
    }

    private static void save(String key, Object value) {
        if (value != null) {
            SharedPreferencesUtil.getInstance().setString(application, key, String.valueOf(value));
        }
    }
}
