/*
 * Reports the active network as "wifi", "mobile" or "" when there is none.
 */
package com.common.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态；无网络时类型为 ""
 */
public class NetworkUtil {

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Gives "" when the connectivity service is missing, there is no active network, or the
        // active one is not connected.
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Every connected type other than Wi-Fi, including ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static boolean isNetworkAvailable(Context context) {
        return !getNetworkType(context).isEmpty();
    }
}
