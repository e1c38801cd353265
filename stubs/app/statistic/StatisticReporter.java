// Stand-in for the client of the maker's statistics server, whose address and protocol the code
// does not show: it logs each event it is given (name and parameters) and each flush, under the
// tag "StatisticReporter", and keeps the events of the current batch until the flush. An event
// that the online event filter (a JSON list of event names) names is not sent.
package app.statistic;

import android.app.Application;
import android.util.Log;

import com.google.gson.JsonElement;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StatisticReporter {
    static final String TAG = "StatisticReporter";
    static final List<String> batch = new ArrayList<>();
    private static final Set<String> filtered = new HashSet<>();

    public static void init(Application application) {
        Log.i(TAG, "init " + application.getPackageName());
    }

    private static synchronized void add(String eventId, String line) {
        if (filtered.contains(eventId)) {
            return;
        }
        batch.add(line);
        Log.i(TAG, line);
    }

    public static void onEvent(String eventId, HashMap<String, Object> params, Date eventTime) {
        add(eventId, "event " + eventId + " " + params + (eventTime == null ? "" : " at " + eventTime.getTime()));
    }

    public static void onEvent(String eventId, JSONObject params) {
        add(eventId, "event " + eventId + " " + params);
    }

    public static void reportEvent(String eventId, Map<String, Object> params) {
        add(eventId, "event " + eventId + " " + params);
    }

    public static synchronized void flush() {
        Log.i(TAG, "flush " + batch.size() + " events");
        batch.clear();
    }

    public static void onIdsUpdated() {
        Log.i(TAG, "ids updated");
    }

    public static void reportUserProperties() {
        Log.i(TAG, "user properties");
    }

    public static synchronized void setEventFilter(JsonElement filter) {
        Log.i(TAG, "event filter " + filter);
        filtered.clear();
        if (filter != null && filter.isJsonArray()) {
            for (JsonElement name : filter.getAsJsonArray()) {
                filtered.add(name.getAsString());
            }
        }
    }
}
