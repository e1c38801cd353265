/*
 * Lazily creates one process-wide Volley RequestQueue with a single worker thread and no cache
 * thread, using double-checked locking on a volatile field. cancelRequests and stopQueue act only
 * if the queue exists. After stopQueue clears the field, the next getRequestQueue call builds a
 * new queue.
 */
package app.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.RequestQueueConfig;
import com.android.volley.VolleySingleton;

/**
 * RequestQueue 持有者。使用 RequestQueueConfig 限制只有一个工作线程。
 */
public final class RequestQueueHolder {
    private RequestQueueHolder() {
    }

    private static volatile RequestQueue queue;

    /** 按 tag 取消队列中请求 */
    public static void cancelRequests(Object tag) {
        if (queue != null) {
            queue.cancelAll(tag);
        }
    }

    /** 停止并释放队列 */
    public static void stopQueue() {
        if (queue != null) {
            queue.stop();
            queue = null;
        }
    }

    public static RequestQueue getRequestQueue(Context context) {
        // Reads the volatile field once into a local, so the fast path needs no lock.
        RequestQueue result = queue;
        if (result == null) {
            synchronized (RequestQueueHolder.class) {
                // Checked again under the lock so that two threads racing past the first check
                // build only one queue.
                result = queue;
                if (result == null) {
                    // --- 关键：将线程池大小设为1，并关闭缓存线程 ---
                    RequestQueueConfig config = new RequestQueueConfig();
                    config.setThreadPoolSize(1);        // 工作线程池大小设为1，逐个处理请求
                    config.setEnableCacheThread(false); // 关闭缓存线程，减少一个多余的线程

                    // The application context is used so the queue does not hold on to the Context
                    // passed by the caller.
                    result = VolleySingleton.newRequestQueue(context.getApplicationContext(), config);
                    queue = result;
                }
            }
        }
        return result;
    }
}
