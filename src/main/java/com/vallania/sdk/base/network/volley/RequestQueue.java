package com.vallania.sdk.base.network.volley;

import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {
    private final AtomicInteger sequenceGenerator = new AtomicInteger();
    private final Set<p_2> currentRequests = new HashSet<>();
    private final PriorityBlockingQueue<p_2> networkQueue = new PriorityBlockingQueue<>();
    private final List<t_2> eventListeners = new ArrayList<>();
    private final c_2 cache;
    private final g_2 network;
    private final z_2 delivery;
    private final com.vallania.sdk.base.network.o_2 netRequestType;
    private volatile ThreadPoolExecutor executorService;

    public RequestQueue(g_2 network, c_2 cache, com.vallania.sdk.base.network.o_2 type) {
        this.cache = cache;
        this.network = network;
        this.delivery = new e_2(new q_2());
        netRequestType = type;
    }

    static c_2 cacheOf(RequestQueue requestQueue) {
        return requestQueue.cache;
    }

    static PriorityBlockingQueue networkQueueOf(RequestQueue requestQueue) {
        return requestQueue.networkQueue;
    }

    static z_2 deliveryOf(RequestQueue requestQueue) {
        return requestQueue.delivery;
    }

    static g_2 networkOf(RequestQueue requestQueue) {
        return requestQueue.network;
    }

    public void addRequestEventListener(t_2 listener) {
        synchronized (eventListeners) {
            eventListeners.add(listener);
        }
    }

    public void cancelAll(u_2 request) {
        synchronized (currentRequests) {
            for (p_2 currentRequest : currentRequests) {
                r_2 maticooRequestFilter = (r_2) request;
                if ((currentRequest.getTag() == maticooRequestFilter.a ? (char) 1 : '\u0000') != '\u0000'){
                    currentRequest.cancel();
                }
            }
        }
    }

    public c_2 getCache() {
        return cache;
    }

    public z_2 getResponseDelivery() {
        return delivery;
    }

    public int getSequenceNumber() {
        return sequenceGenerator.incrementAndGet();
    }

    public <T> void finish(p_2 request) {
        synchronized (currentRequests) {
            currentRequests.remove(request);
        }
        sendRequestEvent(request,5);
    }

    public void removeRequestEventListener(t_2 listener) {
        synchronized (eventListeners) {
            eventListeners.remove(listener);
        }
    }

    public void sendRequestEvent(p_2 request, int event) {
        synchronized (eventListeners) {
            Iterator<t_2> iterator = eventListeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onRequestEvent(request, event);
            }
        }
    }

    public <T> p_2 add(p_2 request) {

        request.setRequestQueue(this);
        synchronized (currentRequests) {
            currentRequests.add(request);
        }
        request.setSequence(getSequenceNumber());
        request.addMarker("add-to-queue");
        sendRequestEvent(request,0);
        beginRequest(request);
        s_2 task = new s_2(this, request);
        switch (netRequestType.ordinal()){
            case 0:{
                if (com.vallania.sdk.base.common.executor.h_2.a == null) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "mCoreReqExecutor is null");
                    com.vallania.sdk.base.common.executor.h_2.a(null, false);
                }
                if (com.vallania.sdk.base.common.executor.h_2.a == null) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "executeCoreReq no init");
                } else {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "executeCoreReq");
                    try {
                        com.vallania.sdk.base.common.executor.h_2.a.execute(task);
                    } catch (Throwable e) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "mCoreReqExecutor error", e);
                    }
                }
                break;
            }
            case 1:{
                if (com.vallania.sdk.base.common.executor.h_2.b == null) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "mTrackerExecutor is null");
                    com.vallania.sdk.base.common.executor.h_2.a(null, false);
                }
                if (com.vallania.sdk.base.common.executor.h_2.b == null) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "executeTracker no init");
                } else {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "executeTracker");
                    try {
                        com.vallania.sdk.base.common.executor.h_2.b.execute(task);
                    } catch (Throwable e) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "mTrackerExecutor error", e);
                    }
                }
                break;
            }
            case 2:{
                com.vallania.sdk.base.common.executor.h_2.a(task);
                break;
            }
            default:{
            }
        }
        return request;
    }

    public <T> void beginRequest(p_2 request) {
        sendRequestOverNetwork(request);
    }

    public <T> void sendRequestOverNetwork(p_2 request) {
        networkQueue.add(request);
    }

    public void start() {
        stop();
    }

    public void stop() {
        executorService = null;
    }

    public void cancelAll(final Object tag) {
        if(tag == null){
            throw new IllegalArgumentException(
                    "Cannot cancelAll with a null tag");
        }
        cancelAll(new r_2(tag));
    }
}
