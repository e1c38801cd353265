/*
 * Singleton entry point for the game. start passes the activity to AdsRequestManager. The show and
 * hide methods pass a slot code to AdsShowManager. onResume and onPause notify
 * InterstitialCooldownManager and then forward resume or pause to every controller
 * AdsRequestManager returns. isVideoReady asks the slot's controller directly, and ecpmCallBack
 * passes an eCPM on to GameCallbackHelper.
 */
package com.adv.core;

import android.app.Activity;

import com.ads.controllers.AdSlotController;
import com.jh.sdk.AdsRequestManager;
import com.jh.sdk.AdsShowManager;

import ads.interstitial.cooldown.InterstitialCooldownManager;
import app.callback.GameCallbackHelper;

/**
 * The game's ad calls: start the ads on the game's screen, then show by slot code. Results come
 * back through GameCallbackHelper: interstitial shown (64) and closed (65), video button (66),
 * video result (67), eCPM (69), clicks (71).
 */
public class AdsManager {
    private static AdsManager instance;

    /**
     * The instance is created lazily under the class lock, so concurrent first calls still share
     * one instance.
     */
    public static synchronized AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    public void start(Activity activity) {
        AdsRequestManager.getInstance().start(activity);
    }

    public void onResume() {
        // The foreground switch is recorded with the interstitial cooldown before any controller
        // resumes.
        InterstitialCooldownManager.getInstance().recordForegroundSwitch();
        for (AdSlotController controller : AdsRequestManager.getInstance().getControllers()) {
            controller.resume();
        }
    }

    public void onPause() {
        InterstitialCooldownManager.getInstance().markForeground();
        for (AdSlotController controller : AdsRequestManager.getInstance().getControllers()) {
            controller.pause();
        }
    }

    /**
     * Banner, splash and native all go through the same generic show(adzCode); only interstitial
     * and video have their own entry points.
     */
    public void showBanner(String adzCode) {
        AdsShowManager.getInstance().show(adzCode);
    }

    public void hideBanner(String adzCode) {
        AdsShowManager.getInstance().hide(adzCode);
    }

    public void showInterstitial(String adzCode) {
        AdsShowManager.getInstance().showInterstitial(adzCode);
    }

    public void showVideo(String adzCode, int flag) {
        // flag is passed unchanged to showVideo.
        AdsShowManager.getInstance().showVideo(adzCode, flag);
    }

    public boolean isVideoReady(String adzCode) {
        AdSlotController controller = AdsRequestManager.getInstance().getController(adzCode);
        // This is false when there is no controller for the code or when its ad isn't loaded.
        return controller != null && controller.isLoaded();
    }

    public void showSplash(String adzCode) {
        AdsShowManager.getInstance().show(adzCode);
    }

    public void showNative(String adzCode) {
        AdsShowManager.getInstance().show(adzCode);
    }

    public void hideNative(String adzCode) {
        AdsShowManager.getInstance().hide(adzCode);
    }

    public void ecpmCallBack(int adzType, double ecpm) {
        // adzType and ecpm reach the game callback unchanged.
        GameCallbackHelper.getInstance().adEcpmCallback(adzType, ecpm);
    }
}
