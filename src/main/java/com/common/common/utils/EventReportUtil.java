/*
 * Routes game event strings to StatisticHelper. A string whose trimmed form starts with "{" is
 * passed whole as JSON, and anything else, including null, is wrapped as a single "label"
 * parameter. The context argument is not used.
 */
package com.common.common.utils;

import android.content.Context;

import java.util.HashMap;

import app.statistic.StatisticHelper;

/**
 * 游戏上报的事件：JSON 对象串按属性上报，其他串作为 label
 */
public class EventReportUtil {
    private static volatile EventReportUtil instance;

    public static EventReportUtil getInstance() {
        if (instance == null) {
            synchronized (EventReportUtil.class) {
                if (instance == null) {
                    instance = new EventReportUtil();
                }
            }
        }
        return instance;
    }

    public void report(Context context, String eventId, String eventStr) {
        // Only the first non-space character is checked; the JSON is not parsed or validated here.
        if (eventStr != null && eventStr.trim().startsWith("{")) {
            StatisticHelper.trackJson(eventId, eventStr);
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("label", eventStr);
            StatisticHelper.trackEvent(eventId, params);
        }
    }
}
