package com.jh.utils;

/**
 * Which banner plat ids are MAX or AdMob, on their real (base) id.
 */
public class MaxBannerUtils {
    private static final int MAX_BANNER_PLAT_ID = 760;
    private static final int ADMOB_PLAT_ID = 108;
    private static final int ADMOB_BID_PLAT_ID = 337;

    public static int getRealPlatId(int platId) {
        return AdPlatManager.getInstance().getRealPlatId(platId);
    }

    public static boolean isMaxBannerRealPlatId(int platId) {
        return getRealPlatId(platId) == MAX_BANNER_PLAT_ID;
    }

    public static boolean isAdmobBannerRealPlatId(int platId) {
        int real = getRealPlatId(platId);
        return real == ADMOB_PLAT_ID || real == ADMOB_BID_PLAT_ID;
    }
}
