package com.common.apm.bean;

import android.content.Context;

/**
 * An APM report. Extras are long texts (thread dumps, limits) that go into its log file, not into
 * the sent fields.
 */
public class ApmEvent extends EventData {

    public ApmEvent(String eventName) {
        super(eventName);
    }

    public void putExtra(Context context, String key, String value) {
        writeEntry(context, key, value);
    }
}
