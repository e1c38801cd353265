package com.ads.adapters;

import android.content.Context;

import com.common.common.UserAppHelper;
import com.synovan.adapters.BaseInitManager;

import consent.GdprManager;

/**
 * Start-up of the API SDK's ad source 21, which may be asked for ads only outside the EEA or with
 * the user's consent. The SDK itself needs no start call, so the start succeeds at once.
 */
public class ApiSdkManager extends BaseInitManager {
    private static ApiSdkManager instance;

    private ApiSdkManager() {
        TAG = "ApiSdkManager";
    }

    public static synchronized ApiSdkManager getInstance() {
        if (instance == null) {
            instance = new ApiSdkManager();
        }
        return instance;
    }

    public boolean canRequestAds() {
        return GdprManager.getInstance().isAllowShowPersonalAds(UserAppHelper.getApplication());
    }

    @Override
    public void initPlatforSDK(Context context) {
        OnInitSuccess("");
    }
}
