/*
 * Connects the ads report SDK to the platform layer: it serves two platform IDs, starts the SDK
 * with the given app ID, and passes privacy updates only after init.
 */
package com.ads.adapters;

import android.app.Application;

public class AdsSdkAdapter extends AdsSdkPlatform {

    public static final int[] PLAT_IDS = new int[]{
            419,
            420,
    };

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String appId) {
        AdsReportManager.getInstance().initSDK(application,appId,null);
    }

    @Override
    public void updatePrivacyStates() {
        if (AdsReportManager.getInstance().isInit()) {
            AdsReportManager.getInstance().updatePrivacyStates();
        }
    }
}
