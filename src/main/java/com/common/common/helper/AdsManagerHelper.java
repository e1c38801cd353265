/*
 * Receives event, game-entry and mode-level hooks from statistics code; in this class they only
 * write debug logs. It also holds the interstitial interval that ad code can set and read.
 */
package com.common.common.helper;

import com.common.common.utils.DevLog;

import java.util.HashMap;

/**
 * 统计事件到广告管理的钩子，以及插屏间隔
 */
public class AdsManagerHelper {
    private static final String TAG = "COM-AdsManagerHelper";
    /**
     * volatile makes sure the double-checked lazy init below publishes a fully built instance to
     * other threads.
     */
    private static volatile AdsManagerHelper instance;
    /**
     * Stays 0 until setAdsIntInterval is called; volatile so a value written on one thread is seen
     * on others.
     */
    private volatile int interstitialInterval;

    public static AdsManagerHelper getInstance() {
        if (instance == null) {
            synchronized (AdsManagerHelper.class) {
                if (instance == null) {
                    instance = new AdsManagerHelper();
                }
            }
        }
        return instance;
    }

    public void onNewEvent(String eventId, HashMap<String, Object> params) {
        DevLog.logDebugTagged(TAG, "onNewEvent:" + eventId);
    }

    public void onEnterGame(String gameName) {
        DevLog.logDebugTagged(TAG, "onEnterGame:" + gameName);
    }

    public void modeLevel(String eventId, String modeLevel) {
        DevLog.logDebugTagged(TAG, "modeLevel:" + eventId + "," + modeLevel);
    }

    public int getInterstitialInterval() {
        return interstitialInterval;
    }

    public void setAdsIntInterval(int interval) {
        interstitialInterval = interval;
        DevLog.logDebugTagged(TAG, "setAdsIntInterval:" + interval);
    }
}
