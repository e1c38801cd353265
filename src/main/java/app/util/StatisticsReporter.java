/*
 * Sends a "testEvent" statistic after tagging the caller's JSON with the given name under
 * "testType".
 */
package app.util;

import app.statistic.StatisticReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsReporter {

    /**
     *
     * @param testEventName 测试统计Id
     * @param data 统计额外内容
     */
    public static void reportTestEvent(String testEventName, JSONObject data) {
        try {
            // This changes the caller's object and overwrites any existing testType key; a null
            // data throws NullPointerException, which is not caught.
            data.put("testType", testEventName);
            StatisticReporter.onEvent("testEvent", data);
        } catch (JSONException e) {
            // When put fails, the event is not sent.
            e.printStackTrace();
        }
    }
}
