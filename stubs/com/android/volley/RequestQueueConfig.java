// Stand-in for an addition of the maker's Volley fork (not in the served Volley 1.0.19): settings
// of a request queue made by VolleySingleton.newRequestQueue.
package com.android.volley;

public class RequestQueueConfig {
    int threadPoolSize = 4;
    boolean enableCacheThread = true;

    public RequestQueueConfig setThreadPoolSize(int size) {
        threadPoolSize = size;
        return this;
    }

    public RequestQueueConfig setEnableCacheThread(boolean enable) {
        enableCacheThread = enable;
        return this;
    }
}
