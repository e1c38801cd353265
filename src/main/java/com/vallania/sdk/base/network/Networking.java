/*
 * Builds the setting, campaign, tracking and other request queues, each on its own HTTP client
 * configured from the global settings, and exposes shared instances through static getters that
 * read the field a of q_2, r_2, s_2 and t_2. The package-level settingQueue, otherQueue,
 * trackingQueue and campaignQueue methods build a fresh queue on every call. The setting and
 * campaign clients attach an event listener factory that sends calls to ad paths to the callback
 * registered through setNetworkMonitorCallback. Logging interceptors and protocol limits depend on
 * settings read at build time, so later setting changes only affect queues built afterwards.
 */
package com.vallania.sdk.base.network;

import android.text.TextUtils;

import com.vallania.sdk.base.network.volley.RequestQueue;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Objects;

public class Networking {

    private Networking() { }

    public static RequestQueue getCampaignRequestQueue() {
        return q_2.a;
    }

    public static RequestQueue getOtherRequestQueue() {
        return r_2.a;
    }

    public static RequestQueue getSettingRequestQueue() {
        return s_2.a;
    }

    public static RequestQueue getTrackingRequestQueue() {
        return t_2.a;
    }

    /**
     * Creates a new queue and client on every call instead of returning the shared one that
     * getSettingRequestQueue reads.
     */
    static RequestQueue settingQueue() {
        return createSettingQueue();
    }

    static RequestQueue otherQueue() {
        return createOtherRequestQueue();
    }

    static RequestQueue trackingQueue() {
        return createTrackingQueue();
    }

    static RequestQueue campaignQueue() {
        return createCampaignQueue();
    }

    private static RequestQueue createSettingQueue() {
        com.vallania.sdk.okhttp3.y_2 okHttpClientBuilder = new com.vallania.sdk.okhttp3.y_2();
        com.vallania.sdk.okhttp3.o_2 eventListenerFactory = call -> {
            try {
                String requestUrl = ((com.vallania.sdk.okhttp3.b0_2) call).c.a.i;
                p_2 networkMonitor = p_2.a();
                if (TextUtils.isEmpty(requestUrl)) {
                    return com.vallania.sdk.okhttp3.p_2.a;
                }
                if (networkMonitor.a != null && requestUrl.contains("/ad")){
                    return new b0_2(requestUrl, networkMonitor.a);
                }
                return com.vallania.sdk.okhttp3.p_2.a;
            } catch (Exception e) {
                return com.vallania.sdk.okhttp3.p_2.a;
            }
        };
        Objects.requireNonNull(eventListenerFactory, "eventListenerFactory == null");
        okHttpClientBuilder.f = eventListenerFactory;
        setOkhttpProtocols(okHttpClientBuilder);
        com.vallania.sdk.base.network.bean.c_2 dynamicFeatureNetwork = com.vallania.sdk.base.common.setting.m.a.a.U;
        // The logging interceptor is added only when the settings flag a is on and field b is
        // positive; the campaign and tracking queues test fields c and d instead.
        if (dynamicFeatureNetwork.a && dynamicFeatureNetwork.b > 0) {
            h_2 httpLoggingInterceptor = new h_2();
            okHttpClientBuilder.d.add(httpLoggingInterceptor);
        }
        com.vallania.sdk.okhttp3.z_2 okHttpClient = new com.vallania.sdk.okhttp3.z_2(okHttpClientBuilder);
        // Registered with type CAMPAGIN, the same as the campaign queue, so RequestQueue.add
        // dispatches its tasks on the same executor branch; only the x_2 argument passed here
        // differs.
        RequestQueue requestQueue = com.vallania.sdk.base.network.volley.toolbox.l_2.a(com.vallania.sdk.base.common.a0_2.b().a(),
        new com.vallania.sdk.base.network.volley.l_2(okHttpClient, new x_2(1)),o_2.CAMPAGIN);
        return requestQueue;
    }

    private static RequestQueue createCampaignQueue() {
        com.vallania.sdk.okhttp3.y_2 okHttpClientBuilder = new com.vallania.sdk.okhttp3.y_2();
        com.vallania.sdk.okhttp3.o_2 eventListenerFactory = call -> {
            try {
                String requestUrl = ((com.vallania.sdk.okhttp3.b0_2) call).c.a.i;
                p_2 networkMonitor = p_2.a();
                if (TextUtils.isEmpty(requestUrl)) {
                    return com.vallania.sdk.okhttp3.p_2.a;
                }
                if (networkMonitor.a != null && requestUrl.contains("/ad")){
                    return new b0_2(requestUrl, networkMonitor.a);
                }
                return com.vallania.sdk.okhttp3.p_2.a;
            } catch (Exception e) {
                return com.vallania.sdk.okhttp3.p_2.a;
            }
        };
        Objects.requireNonNull(eventListenerFactory, "eventListenerFactory == null");
        okHttpClientBuilder.f = eventListenerFactory;
        com.vallania.sdk.base.network.bean.c_2 dynamicFeatureNetwork = com.vallania.sdk.base.common.setting.m.a.a.U;
        if (dynamicFeatureNetwork.a && dynamicFeatureNetwork.c > 0) {
            h_2 httpLoggingInterceptor = new h_2();
            okHttpClientBuilder.d.add(httpLoggingInterceptor);
        }
        setOkhttpProtocols(okHttpClientBuilder);
        com.vallania.sdk.okhttp3.z_2 okHttpClient = new com.vallania.sdk.okhttp3.z_2(okHttpClientBuilder);
        RequestQueue requestQueue = com.vallania.sdk.base.network.volley.toolbox.l_2.a(com.vallania.sdk.base.common.a0_2.b().a(),
                new com.vallania.sdk.base.network.volley.l_2(okHttpClient, new x_2(0)),o_2.CAMPAGIN);
        return requestQueue;
    }

    private static RequestQueue createTrackingQueue() {

        com.vallania.sdk.okhttp3.y_2 okHttpClientBuilder = new com.vallania.sdk.okhttp3.y_2();
        // 创建并设置HttpLoggingInterceptor
        com.vallania.sdk.base.network.bean.c_2 dynamicFeatureNetwork = com.vallania.sdk.base.common.setting.m.a.a.U;
        if (dynamicFeatureNetwork.a && dynamicFeatureNetwork.d > 0) {
            h_2 httpLoggingInterceptor = new h_2();
            okHttpClientBuilder.d.add(httpLoggingInterceptor);
        }

        // The tracking client is always limited to HTTP/1.1, whatever protocol setting
        // setOkhttpProtocols would check. It has no event listener factory, so tracking calls
        // never reach the monitor callback.
        okHttpClientBuilder.a(Collections.singletonList(com.vallania.sdk.okhttp3.a0_2.HTTP_1_1));

        com.vallania.sdk.okhttp3.z_2 okHttpClient = new com.vallania.sdk.okhttp3.z_2(okHttpClientBuilder);

        // The TRACKING type makes RequestQueue.add choose a different executor branch from the
        // campaign and setting queues.
        RequestQueue requestQueue = com.vallania.sdk.base.network.volley.toolbox.l_2.a(com.vallania.sdk.base.common.a0_2.b().a(),
                new com.vallania.sdk.base.network.volley.l_2(okHttpClient, new x_2(2)),o_2.TRACKING);
        return requestQueue;
    }

    private static RequestQueue createOtherRequestQueue() {

        // This queue gets neither an event listener factory nor a logging interceptor, and it
        // passes null where the other queues pass an x_2.
        com.vallania.sdk.okhttp3.y_2 okHttpClientBuilder = new com.vallania.sdk.okhttp3.y_2();

        setOkhttpProtocols(okHttpClientBuilder);

        com.vallania.sdk.okhttp3.z_2 okHttpClient = new com.vallania.sdk.okhttp3.z_2(okHttpClientBuilder);

        RequestQueue requestQueue = com.vallania.sdk.base.network.volley.toolbox.l_2.a(com.vallania.sdk.base.common.a0_2.b().a(),
                new com.vallania.sdk.base.network.volley.l_2(okHttpClient,null),o_2.OTHER);
        return requestQueue;
    }

    private static void setOkhttpProtocols(com.vallania.sdk.okhttp3.y_2 okHttpClient) {
        // Only a protocol setting of exactly 1 leaves the builder's protocol list as it is; 0, 2
        // or any other value pins the client to HTTP/1.1.
        if (com.vallania.sdk.base.common.setting.m.a.a.b != 1) {
            okHttpClient.a(Collections.singletonList(com.vallania.sdk.okhttp3.a0_2.HTTP_1_1));
        }
    }

    /**
     * The callback is held through a WeakReference, so registering it does not keep it alive, and
     * the listener factories only check that the reference is set, not that it still points to
     * something. Because those factories read the same p_2.a().a field on every call, a new
     * registration replaces the previous one for calls started afterwards on existing setting and
     * campaign clients.
     */
    public static void setNetworkMonitorCallback(a0_2 callback){
        p_2 networkMonitor = p_2.a();
        networkMonitor.a = new WeakReference<>(callback);
    }

}
