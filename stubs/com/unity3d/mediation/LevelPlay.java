// Stand-in for Unity LevelPlay's entry point: init with the app key (answering on the main
// thread; an empty key fails), and the impression-data listeners, which hear every shown ad.
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;

import java.util.ArrayList;
import java.util.List;

public class LevelPlay {
    private static final List<LevelPlayImpressionDataListener> impressionListeners = new ArrayList<>();
    private static String appKey;

    public static void init(Context context, final String key, final LevelPlayInitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (TextUtils.isEmpty(key)) {
                    listener.onInitFailed(new LevelPlayAdError(LevelPlayAdError.NOT_INITIALIZED, "no app key"));
                    return;
                }
                appKey = key;
                listener.onInitSuccess();
            }
        });
    }

    public static boolean isInitialized() {
        return appKey != null;
    }

    public static synchronized void addImpressionDataListener(LevelPlayImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    /** Called by the ad when it is shown. */
    public static void impression(LevelPlayAdInfo info) {
        List<LevelPlayImpressionDataListener> listeners;
        synchronized (LevelPlay.class) {
            listeners = new ArrayList<>(impressionListeners);
        }
        LevelPlayImpressionData data = new LevelPlayImpressionData(info.getAdUnitId(), info.getAdNetwork(), info.getRevenue());
        for (LevelPlayImpressionDataListener listener : listeners) {
            listener.onImpressionSuccess(data);
        }
    }
}
