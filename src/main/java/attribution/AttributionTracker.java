/*
 * Turns the attribution SDK's answers into "af_callback" events. Each handler starts from a type
 * and status pair, adds the fields that are present, and report logs the map and then tracks it.
 */
package attribution;

import app.statistic.StatisticHelper;

import com.common.common.utils.DevLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the attribution SDK's answers (install conversion, deep-link app open) as "af_callback"
 * events, the same event the tracker sends for its start and its sent events.
 */
public class AttributionTracker {

    public static void handleConversionSuccess(Map<String, Object> conversionData) {
        HashMap<String, Object> params = callback("conversion", "success");
        if (conversionData != null) {
            // Example: {"af_status":"Non-organic","media_source":"x"} gives type conversion,
            // status success, af_status and media_source, with campaign left out.
            putIfPresent(params, "af_status", conversionData.get("af_status"));
            putIfPresent(params, "media_source", conversionData.get("media_source"));
            putIfPresent(params, "campaign", conversionData.get("campaign"));
        }
        report(params);
    }

    public static void handleConversionFail(String errorMessage) {
        HashMap<String, Object> params = callback("conversion", "fail");
        // A null message leaves only type and status.
        putIfPresent(params, "error_msg", errorMessage);
        report(params);
    }

    public static void handleAppOpenAttribution(Map<String, String> attributionData) {
        HashMap<String, Object> params = callback("app_open_attribution", "success");
        if (attributionData != null) {
            putIfPresent(params, "media_source", attributionData.get("media_source"));
            putIfPresent(params, "campaign", attributionData.get("campaign"));
        }
        report(params);
    }

    public static void handleAttributionFailure(String errorMessage) {
        HashMap<String, Object> params = callback("app_open_attribution", "fail");
        putIfPresent(params, "error_msg", errorMessage);
        report(params);
    }

    /**
     * Every event gets these two keys before any optional field is added.
     */
    private static HashMap<String, Object> callback(String type, String status) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("status", status);
        return params;
    }

    /**
     * Null values are dropped, so the event carries only the keys the SDK supplied.
     */
    private static void putIfPresent(HashMap<String, Object> params, String key, Object value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    private static void report(HashMap<String, Object> params) {
        DevLog.logDebugTagged("COM-AttributionTracker", "af_callback " + params);
        StatisticHelper.trackEvent("af_callback", params, 1);
    }
}
