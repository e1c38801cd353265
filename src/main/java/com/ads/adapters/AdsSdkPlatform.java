package com.ads.adapters;

import android.app.Application;

/**
 * Start-up of one ad SDK for the platform ids it serves; AdsSdkInit runs them at start.
 */
public abstract class AdsSdkPlatform {

    public abstract int[] getPLAT_IDS();

    public abstract void initAdsSdk(Application application, String appIds);

    public void updatePrivacyStates() {
    }

    public boolean isFastApp() {
        return false;
    }
}
