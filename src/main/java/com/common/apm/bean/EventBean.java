package com.common.apm.bean;

import java.util.HashMap;
import java.util.Map;

import report.ReportType;

/**
 * An APM event: its name and the fields sent with it.
 */
public class EventBean {
    protected String eventName;
    protected final Map<String, Object> uploadFields = new HashMap<>();

    public EventBean() {
    }

    public EventBean(String eventName) {
        this.eventName = eventName;
    }

    public void put(String key, Object value) {
        uploadFields.put(key, value);
    }

    /**
     * A null map adds nothing.
     */
    public void putAll(Map<String, Object> params) {
        if (params != null) {
            uploadFields.putAll(params);
        }
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, Object> getUploadFields() {
        return uploadFields;
    }

    /**
     * The crash kind in the app_exception numbering: 0 Java crash (OOM too), 1 caught Java
     * exception, 3 Unity error, -1 for other events.
     */
    public int getCrashType() {
        if (ReportType.CRASH_JAVA.equals(eventName) || ReportType.OOM.equals(eventName)) {
            return 0;
        } else if (ReportType.EXCEPTION_JAVA.equals(eventName)) {
            return 1;
        } else if (ReportType.ERROR_U3D.equals(eventName)) {
            return 3;
        }
        return -1;
    }

    public String getCrashStack() {
        Object stack = uploadFields.get("error_thread_stack_trace");
        return stack == null ? "" : stack.toString();
    }
}
