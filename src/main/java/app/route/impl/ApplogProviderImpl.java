/*
 * Builds a JSON object of event fields and sends it through AppLog.onEventV3 as "purchase" or
 * "online_time". A JSONException while building is logged, and that event is not sent.
 */
package app.route.impl;

import com.bytedance.applog.AppLog;
import com.common.common.utils.DevLog;
import com.common.route.applog.ApplogProvider;

import org.json.JSONException;
import org.json.JSONObject;

/** Purchase and online-time events to the AppLog analytics SDK. */
public class ApplogProviderImpl implements ApplogProvider {

    @Override
    public void eventPayPurchase(String orderId, String currencyType, String eventType, int amount, String payId, boolean status, float price) {
        try {
            // status is sent as the string "yes" or "no", amount as content_num and price as
            // currency_amount.
            AppLog.onEventV3("purchase", new JSONObject()
                    .put("order_id", orderId)
                    .put("currency", currencyType)
                    .put("content_type", eventType)
                    .put("content_num", amount)
                    .put("content_id", payId)
                    .put("is_success", status ? "yes" : "no")
                    .put("currency_amount", price));
        } catch (JSONException e) {
            DevLog.logDebugTagged("ApplogProvider", "purchase event: " + e);
        }
    }

    /** The online-time level reached (StatisticHelper.reportAppRunLevel). */
    @Override
    public void onEventOnLineTimeNum(int level) {
        try {
            // There is one field here; for example, level 3 sends an object whose only field is
            // level 3.
            AppLog.onEventV3("online_time", new JSONObject().put("level", level));
        } catch (JSONException e) {
            DevLog.logDebugTagged("ApplogProvider", "online time event: " + e);
        }
    }
}
