package com.common.apm.interfaces;

import com.common.apm.bean.EventBean;

import java.util.HashMap;

/**
 * Where the APM's events and log files go.
 */
public interface EventDataReportInterface {
    /**
     * isImmediate marks a crash: the app is going down and the event must leave now.
     */
    void eventDataReport(EventBean eventBean, boolean isImmediate);

    /**
     * Returns true when the log file was sent and may be deleted.
     */
    boolean eventLogReport(String logFilePath, String fileName);

    void newEventDataReport(String eventName, HashMap<String, Object> params);
}
