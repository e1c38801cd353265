/*
 * Two independent static calls. markResult writes one line to the pay log. track sends a
 * statistics event named by the caller, carrying the product id and a result of 1 for success or 0
 * otherwise.
 */
package payreport;

import app.statistic.StatisticHelper;

import com.common.pay.PayLogger;

import java.util.HashMap;

/**
 * Reports purchase outcomes to the statistics pipeline.
 */
public class PayTracker {
    public static final String PURCHASE_EVENT = "pay_purchase_result";

    /** Marks the outcome in the pay log. */
    public static void markResult(boolean success, String productId) {
        PayLogger.log("PayModule-PayTracker", productId + (success ? " paid" : " not paid"));
    }

    public static void track(boolean success, String productId, String eventId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("productId", productId);
        params.put("result", success ? 1 : 0);
        StatisticHelper.trackEvent(eventId, params);
    }
}
