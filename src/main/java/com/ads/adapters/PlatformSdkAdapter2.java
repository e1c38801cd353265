/*
 * Registers platform id 872 as a fast-app ad platform whose SDK initialisation does nothing.
 */
package com.ads.adapters;

import android.app.Application;

public class PlatformSdkAdapter2 extends AdsSdkPlatform {

    public static final int[] PLAT_IDS = new int[]{872};

    @Override
    public boolean isFastApp() {
        return true;
    }

    @Override
    public void initAdsSdk(Application application, String platAppId) {

    }

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }
}
