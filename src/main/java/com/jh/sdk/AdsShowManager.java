/*
 * A single shared instance keeps the state of the show in progress. showInterstitial and showVideo
 * store the slot in currentShowCode just before calling the controller. onShowResult clears it
 * when a show fails, and onAdClose clears it when the ad closes. For video, showVideo stores the
 * game's flag for the slot and drops any earlier reward mark, onVideoReward sets the mark, and
 * onAdClose takes it out again. So the close callback reports 1 only when a reward came between
 * that show and its close.
 */
package com.jh.sdk;

import com.ads.adapters.AdAdapter;
import com.ads.adapters.AdapterRegistry;
import com.ads.controllers.AdSlotController;
import com.common.common.helper.AdsManagerHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ads.interstitial.cooldown.InterstitialCooldownManager;
import app.callback.GameCallbackHelper;
import app.statistic.StatisticHelper;
import config.AdzConfig;

/**
 * The show side: the game's show requests go to the slot's controller, and the results come
 * back here to the game (GameCallbackHelper) and to the statistics, whose ad events feed the
 * interstitial cooldown. An interstitial waits the interstitial interval after the last one and
 * the cooldown after a return to the foreground.
 */
public class AdsShowManager {
    /**
     * Created on first use inside the synchronized getInstance.
     */
    private static AdsShowManager instance;
    /**
     * Read and written without a lock, so volatile makes the latest write visible to any thread
     * that calls getCurrentShowAdsCode.
     */
    private volatile String currentShowCode;
    /**
     * Wall-clock milliseconds of the last interstitial that actually showed; it starts at 0, so
     * the first interstitial always passes the interval check.
     */
    private volatile long lastInterstitialShowTime;
    /**
     * The flag the game passed to showVideo for each slot, returned with every video callback;
     * locking this map also guards rewarded.
     */
    private final Map<String, Integer> videoFlags = new HashMap<>();
    private final Set<String> rewarded = new HashSet<>();

    public static synchronized AdsShowManager getInstance() {
        if (instance == null) {
            instance = new AdsShowManager();
        }
        return instance;
    }

    /**
     * The slot the game asked to show, while a show runs; else the given slot.
     */
    public String getCurrentShowAdsCode(String adzCode) {
        // Read once into a local so a clear between the null check and the return cannot make this
        // return null.
        String code = currentShowCode;
        return code != null ? code : adzCode;
    }

    private AdSlotController controller(String adzCode) {
        return AdsRequestManager.getInstance().getController(adzCode);
    }

    public void showInterstitial(String adzCode) {
        AdSlotController controller = controller(adzCode);
        // Seconds to milliseconds, for example 30 becomes 30000; an interval of 0 or less never
        // blocks.
        long interval = AdsManagerHelper.getInstance().getInterstitialInterval() * 1000L;
        // Example: last show at 100000 ms, interval 30 s, now 120000 ms: 20000 < 30000, so the
        // game gets result 0 and the controller is never called.
        if (controller == null || System.currentTimeMillis() - lastInterstitialShowTime < interval
                || !InterstitialCooldownManager.getInstance().isCooldownElapsed()) {
            GameCallbackHelper.getInstance().showInterstitialResultCallback(0);
            return;
        }
        // Set before show() so that results arriving during the show already see this slot.
        currentShowCode = adzCode;
        controller.show();
    }

    public void showVideo(String adzCode, int flag) {
        synchronized (videoFlags) {
            // A new show replaces the slot's flag, and removing the mark keeps a reward from an
            // earlier show from counting for this one.
            videoFlags.put(adzCode, flag);
            rewarded.remove(adzCode);
        }
        AdSlotController controller = controller(adzCode);
        if (controller == null) {
            // With no controller the game gets its own flag with result 0 at once.
            GameCallbackHelper.getInstance().onVideoPlayCallback(flag, 0);
            return;
        }
        currentShowCode = adzCode;
        controller.show();
    }

    /**
     * Banner, native and splash slots.
     */
    public void show(String adzCode) {
        // Unlike the interstitial and video paths, this does not set currentShowCode and reports
        // nothing when the slot has no controller.
        AdSlotController controller = controller(adzCode);
        if (controller != null) {
            controller.show();
        }
    }

    public void hide(String adzCode) {
        AdSlotController controller = controller(adzCode);
        if (controller != null) {
            controller.hide();
        }
    }

    // ---- results from the controllers

    public void onShowResult(AdzConfig config, boolean shown) {
        if (config.adzType == AdapterRegistry.INTERSTITIAL) {
            if (shown) {
                // The interval counts from a real show, so a failed show does not restart the
                // wait.
                lastInterstitialShowTime = System.currentTimeMillis();
                track("insert_show", config);
            }
            // The game hears both outcomes here, while a video's success reaches the game only
            // through onAdClose.
            GameCallbackHelper.getInstance().showInterstitialResultCallback(shown ? 1 : 0);
        } else if (config.adzType == AdapterRegistry.VIDEO && !shown) {
            track("video_fail", config);
            GameCallbackHelper.getInstance().onVideoPlayCallback(videoFlag(config), 0);
        }
        // After a successful show the code stays set until onAdClose.
        if (!shown) {
            currentShowCode = null;
        }
    }

    public void onAdShow(AdzConfig config, AdAdapter adapter) {
        if (config.adzType == AdapterRegistry.VIDEO) {
            track("video_play", config);
        }
    }

    public void onAdClick(AdzConfig config) {
        if (config.adzType == AdapterRegistry.VIDEO) {
            track("video_click", config);
        }
        // Sent for every ad type, not only video, with the slot's adzType.
        GameCallbackHelper.getInstance().onAdsClickCallback(config.adzType);
    }

    public void onVideoReward(AdzConfig config) {
        synchronized (videoFlags) {
            rewarded.add(config.adzCode);
        }
        track("video_success", config);
    }

    public void onAdClose(AdzConfig config) {
        if (config.adzType == AdapterRegistry.INTERSTITIAL) {
            track("insert_close", config);
            GameCallbackHelper.getInstance().showInterstitialCloseCallback();
        } else if (config.adzType == AdapterRegistry.VIDEO) {
            boolean isRewarded;
            synchronized (videoFlags) {
                // remove both reads and clears the mark, so a second close for the same show
                // reports 0.
                isRewarded = rewarded.remove(config.adzCode);
            }
            GameCallbackHelper.getInstance().onVideoPlayCallback(videoFlag(config), isRewarded ? 1 : 0);
        }
        currentShowCode = null;
    }

    private int videoFlag(AdzConfig config) {
        synchronized (videoFlags) {
            Integer flag = videoFlags.get(config.adzCode);
            // A slot that never went through showVideo gets flag 0.
            return flag == null ? 0 : flag;
        }
    }

    private void track(String event, AdzConfig config) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("adzCode", config.adzCode);
        // The slot code goes under both keys.
        params.put("video_name", config.adzCode);
        StatisticHelper.trackEvent(event, params);
    }
}
