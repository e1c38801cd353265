/*
 * Singleton that starts Unity LevelPlay and routes impression data by ad unit. The constructor
 * registers one global impression listener with LevelPlay, so routing begins once getInstance
 * first creates the instance. Adapters add their listeners per unit to a map that the SDK callback
 * also reads, which is why every access to the map locks it.
 */
package com.ads.adapters;

import android.content.Context;

import com.synovan.adapters.BaseInitManager;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;

import java.util.HashMap;

/**
 * Starts Unity LevelPlay with the app key, and hands each impression's data to the listener of
 * its ad unit.
 */
public class LevelPlaySdkManager extends BaseInitManager {
    private static LevelPlaySdkManager instance;
    /**
     * Keyed by mediation ad unit id and guarded by synchronizing on the map itself, because
     * HashMap is not thread safe.
     */
    private final HashMap<String, ImpressionListener> impressionListeners = new HashMap<>();

    public interface ImpressionListener {
        void onImpressionSuccess(LevelPlayImpressionData impressionData);
    }

    private LevelPlaySdkManager() {
        TAG = "LevelPlaySdkManager";
        LevelPlay.addImpressionDataListener(new LevelPlayImpressionDataListener() {
            @Override
            public void onImpressionSuccess(LevelPlayImpressionData data) {
                ImpressionListener listener;
                synchronized (impressionListeners) {
                    // Only the lookup holds the lock; the listener runs outside it, so a slow
                    // listener does not hold up registrations.
                    listener = impressionListeners.get(data.getMediationAdUnitId());
                }
                // Impressions of units with no registered listener are dropped.
                if (listener != null) {
                    listener.onImpressionSuccess(data);
                }
            }
        });
    }

    public static synchronized LevelPlaySdkManager getInstance() {
        if (instance == null) {
            instance = new LevelPlaySdkManager();
        }
        return instance;
    }

    /** The unit's listener; a later one replaces it. */
    public void registerImpressionDataListener(String unitId, ImpressionListener listener) {
        synchronized (impressionListeners) {
            impressionListeners.put(unitId, listener);
        }
    }

    @Override
    public void initPlatforSDK(Context context) {
        LevelPlay.init(context, FIRSTID, new LevelPlayInitListener() {
            @Override
            public void onInitSuccess() {
                OnInitSuccess("");
            }

            @Override
            public void onInitFailed(LevelPlayAdError error) {
                OnInitFaile(error.getErrorMessage());
            }
        });
    }
}
