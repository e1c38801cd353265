// Stand-in for the maker's Volley fork's VolleySingleton (not in the served Volley 1.0.19): one
// request queue of the served Volley, the app's request hook, the recent request status and the
// encryption settings. A request's business name and encryption wish come from its plain methods
// getBizName()/useFrameworkEncryption(), read by reflection. The fork's encryption itself is not
// known; the settings are only kept.
package com.android.volley;

import android.content.Context;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.io.File;

public class VolleySingleton {
    // names of Request.Method's values 0..7
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};
    private static VolleySingleton instance;
    private static RequestIntercepter intercepter;
    private static volatile RequestStatusRecord.RecentStatus recentStatus;
    static String appId, appKey, publicKey;
    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        requestQueue = newRequestQueue(context, new RequestQueueConfig());
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context.getApplicationContext());
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        String api = getBizName(request);
        if (intercepter != null && intercepter.isRequestOnIntercept(request.getUrl(), api)) {
            int method = request.getMethod();
            intercepter.networkOnStart(request.getUrl(), api, method >= 0 && method < METHODS.length ? METHODS[method] : "");
        }
        requestQueue.add(request);
    }

    public static void registerIntercepter(RequestIntercepter requestIntercepter) {
        intercepter = requestIntercepter;
    }

    public static void initEncryptionData(String id, String key, String pubKey) {
        appId = id;
        appKey = key;
        publicKey = pubKey;
    }

    public static RequestQueue newRequestQueue(Context context, RequestQueueConfig config) {
        Cache cache = config.enableCacheThread
                ? new DiskBasedCache(new File(context.getCacheDir(), "volley")) : new NoCache();
        RequestQueue queue = new RequestQueue(cache, new BasicNetwork(new HurlStack()), config.threadPoolSize);
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                recentStatus = new RequestStatusRecord.RecentStatus(request.hasHadResponseDelivered(), getBizName(request));
            }
        });
        queue.start();
        return queue;
    }

    /**
     * The served Volley always calls back on the queue's delivery thread (the main thread).
     */
    public static void setCallbackOnThread(Request<?> request, boolean onThread) {
    }

    public static RequestStatusRecord.RecentStatus getRecentRequestInfo() {
        return recentStatus;
    }

    static String getBizName(Request<?> request) {
        try {
            return String.valueOf(request.getClass().getMethod("getBizName").invoke(request));
        } catch (Exception e) {
            return "";
        }
    }
}
