/*
 * initSDK is the entry point. Under the lock it answers at once once init is set; otherwise it
 * queues the callback, and only the call that finds no init running splits the ids and starts
 * initPlatforSDK. The subclass ends the attempt with OnInitSuccess or OnInitFaile. Each of these
 * clears initializing, takes a copy of the queue and calls every callback outside the lock. After
 * a failure init stays false, so the next initSDK starts the platform init again.
 */
package com.synovan.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.jh.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK init managers: initSDK starts the network's init once (initPlatforSDK) and
 * answers every waiting callback when it ends; callers after a success hear it at once.
 */
public abstract class BaseInitManager {
    protected String TAG = "BaseInitManager";
    /** First and second comma part of the ids given to initSDK. */
    protected String FIRSTID;
    protected String SECONDID;
    protected String initErrorMsg;

    private boolean init;
    private boolean initializing;
    private final List<SdkInitCallback> callbacks = new ArrayList<>();

    public interface SdkInitCallback {
        void onInitSucceed(Object data);

        void onInitFail(Object data);
    }

    public abstract void initPlatforSDK(Context context);

    public void updatePrivacyStates() {
    }

    public boolean isInit() {
        return init;
    }

    public void initSDK(Context context, String ids, SdkInitCallback callback) {
        synchronized (this) {
            // Here the callback runs while the lock is held, unlike the queued callbacks.
            if (init) {
                if (callback != null) {
                    callback.onInitSucceed("");
                }
                return;
            }
            if (callback != null) {
                callbacks.add(callback);
            }
            if (initializing) {
                return;
            }
            initializing = true;
            if (!TextUtils.isEmpty(ids)) {
                // "a,b,c" gives FIRSTID "a" and SECONDID "b"; later parts are ignored.
                String[] parts = ids.split(",");
                FIRSTID = parts[0];
                SECONDID = parts.length > 1 ? parts[1] : null;
            }
        }
        LogUtil.LogDByDebug(TAG + " initSDK " + ids);
        // Called outside the lock. A subclass that reports synchronously answers the queued
        // callbacks before initSDK returns.
        initPlatforSDK(context);
    }

    public void OnInitSuccess(Object data) {
        List<SdkInitCallback> waiting;
        synchronized (this) {
            init = true;
            initializing = false;
            // Copying and clearing under the lock lets a callback call initSDK again safely: it
            // finds init true and is answered at once.
            waiting = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        LogUtil.LogDByDebug(TAG + " init success");
        for (SdkInitCallback callback : waiting) {
            callback.onInitSucceed(data);
        }
    }

    public void OnInitFaile(Object data) {
        List<SdkInitCallback> waiting;
        synchronized (this) {
            initializing = false;
            // Keeps only the latest failure message; a null data is stored as "null".
            initErrorMsg = String.valueOf(data);
            waiting = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        LogUtil.LogE(TAG + " init fail " + data);
        for (SdkInitCallback callback : waiting) {
            callback.onInitFail(data);
        }
    }
}
