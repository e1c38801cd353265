// Stand-in for the AppLog analytics SDK (com.bytedance.applog), whose back end can't be had here:
// each event it is given is written to the log under the tag "AppLog", name and parameters.
package com.bytedance.applog;

import android.util.Log;

import org.json.JSONObject;

public class AppLog {
    public static void onEventV3(String event, JSONObject params) {
        Log.i("AppLog", event + " " + (params == null ? "{}" : params.toString()));
    }
}
