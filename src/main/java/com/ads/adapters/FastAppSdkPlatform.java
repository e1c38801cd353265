/*
 * Platform descriptor that reports the single platform id 998, does nothing at SDK init, and marks
 * itself as a fast app.
 */
package com.ads.adapters;

import android.app.Application;

public class FastAppSdkPlatform extends AdsSdkPlatform {

    public final static int[] PLAT_IDS = new int[]{998};

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String subPlatId) {
    }

    @Override
    public boolean isFastApp() {
        return true;
    }
}
