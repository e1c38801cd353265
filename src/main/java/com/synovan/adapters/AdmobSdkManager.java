package com.synovan.adapters;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Starts the Google Mobile Ads SDK (its app id comes from the manifest, so the ids are empty).
 */
public class AdmobSdkManager extends BaseInitManager {
    private static AdmobSdkManager instance;

    private AdmobSdkManager() {
        TAG = "AdmobSdkManager ";
    }

    public static synchronized AdmobSdkManager getInstance() {
        if (instance == null) {
            instance = new AdmobSdkManager();
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        MobileAds.initialize(context.getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete() {
                OnInitSuccess("");
            }
        });
    }
}
