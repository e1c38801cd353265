package com.ads.adapters;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.synovan.adapters.BaseInitManager;

/**
 * Starts AppLovin MAX. MAX has no start-up init class: it starts on its adapters' first request.
 */
public class MaxSdkManager extends BaseInitManager {
    private static MaxSdkManager instance;
    private String mediationProvider;

    private MaxSdkManager() {
        TAG = "MaxSdkManager";
    }

    public static synchronized MaxSdkManager getInstance() {
        if (instance == null) {
            instance = new MaxSdkManager();
        }
        return instance;
    }

    /** Whether an ad request may start the SDK. */
    public boolean InitAtRequest() {
        return true;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    @Override
    public void initPlatforSDK(Context context) {
        AppLovinSdk sdk = AppLovinSdk.getInstance(context);
        sdk.setMediationProvider(mediationProvider);
        sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized() {
                OnInitSuccess("");
            }
        });
    }
}
