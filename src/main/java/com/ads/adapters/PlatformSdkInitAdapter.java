/*
 * Declares platform ids 393 and 439 and initializes their SDK through PangleInitManager with the
 * application and ad id, passing no init callback.
 */
package com.ads.adapters;

import android.app.Application;

import com.synovan.adapters.PangleInitManager;

public class PlatformSdkInitAdapter extends AdsSdkPlatform {
    public static final int[] PLAT_IDS = new int[]{393, 439};

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String adId) {
        PangleInitManager.getInstance().initSDK(application, adId, null);
    }
}
