// Stand-in for the maker's Volley fork's VolleySingleton (not in the served Volley 1.0.19): one
// request queue of the served Volley, the app's request hook, the recent request status and the
// encryption settings. A request's business name and encryption wish come from its plain methods
// getBizName()/useFrameworkEncryption(), read by reflection. The fork's encryption itself is not
// known; the settings are only kept. The fork's choice of servers stands as a setting: when the
// system property loopback.server is set (a base URL such as http://127.0.0.1:8637), every request
// of these queues goes there, path kept: it points the code's hosts at the loopback stand-in server
// (stubs/loopback); a request already for this machine (http://127.0.0.1) keeps its host. Callbacks
// come on the main thread, or on the network thread for a request marked with setCallbackOnThread.
package com.android.volley;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class VolleySingleton {
    // names of Request.Method's values 0..7
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};
    private static VolleySingleton instance;
    private static RequestIntercepter intercepter;
    private static volatile RequestStatusRecord.RecentStatus recentStatus;
    static String appId, appKey, publicKey;
    private static final Set<Request<?>> callbackOnThread = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<Request<?>, Boolean>()));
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
        RequestQueue queue = new RequestQueue(cache, new BasicNetwork(new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String url) {
                String server = System.getProperty("loopback.server");
                if (server == null || url.startsWith("http://127.0.0.1:")) {
                    return url;
                }
                int host = url.indexOf("://");
                int path = host < 0 ? 0 : url.indexOf('/', host + 3);
                return server + (path < 0 ? "" : url.substring(path));
            }
        })), config.threadPoolSize, new ResponseDelivery() {
            final ResponseDelivery main = new ExecutorDelivery(new Handler(Looper.getMainLooper()));
            final ResponseDelivery now = new ExecutorDelivery(Runnable::run);

            ResponseDelivery of(Request<?> request) {
                return callbackOnThread.contains(request) ? now : main;
            }

            @Override
            public void postResponse(Request<?> request, Response<?> response) {
                of(request).postResponse(request, response);
            }

            @Override
            public void postResponse(Request<?> request, Response<?> response, Runnable runnable) {
                of(request).postResponse(request, response, runnable);
            }

            @Override
            public void postError(Request<?> request, VolleyError error) {
                of(request).postError(request, error);
            }
        });
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                recentStatus = new RequestStatusRecord.RecentStatus(request.hasHadResponseDelivered(), getBizName(request));
            }
        });
        queue.start();
        return queue;
    }

    public static void setCallbackOnThread(Request<?> request, boolean onThread) {
        if (onThread) {
            callbackOnThread.add(request);
        } else {
            callbackOnThread.remove(request);
        }
    }

    public static RequestStatusRecord.RecentStatus getRecentRequestInfo() {
        return recentStatus;
    }

    static String getBizName(Request<?> request) {
        try {
            // the requests are often anonymous classes, not public
            Method method = request.getClass().getMethod("getBizName");
            method.setAccessible(true);
            return String.valueOf(method.invoke(request));
        } catch (Exception e) {
            return "";
        }
    }
}
