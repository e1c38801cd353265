package com.common.route.log;

import android.content.Context;

/**
 * Route to the app's log recorder.
 */
public interface LogRecordProvider {
    void startRecord(Context context);
}
