/*
 * Starts the LogRecorder singleton for the given context, passing null as its start argument.
 */
package app.analytics;

import android.content.Context;

import com.common.route.log.LogRecordProvider;

import app.log.LogRecorder;

public class LogRecordProviderImpl implements LogRecordProvider {

    @Override
    public void startRecord(Context context) {
        LogRecorder.getInstance(context).start(null);
    }
}
