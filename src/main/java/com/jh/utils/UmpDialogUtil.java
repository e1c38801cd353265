package com.jh.utils;

import android.content.Context;

import consent.GdprManager;

/**
 * The GDPR answers the ad networks need, from the app's UMP consent: whether the user is in the
 * EEA and whether personal ads may be shown.
 */
public class UmpDialogUtil {
    private static final UmpDialogUtil instance = new UmpDialogUtil();

    public static UmpDialogUtil getInstance() {
        return instance;
    }

    public boolean isLocationEea(Context context) {
        return GdprManager.getInstance().locationInEeaOrUnknown(context);
    }

    public boolean isAllowPersonalAds(Context context) {
        return GdprManager.getInstance().isAllowShowPersonalAds(context);
    }
}
