package com.ads.adapters;

import android.content.Context;

import com.synovan.adapters.BaseInitManager;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

/**
 * Starts the Vungle SDK with the app id (the first part of the ids).
 */
public class VungleSdkManager extends BaseInitManager {
    private static VungleSdkManager instance;

    private VungleSdkManager() {
        TAG = "VungleSdkManager";
    }

    public static synchronized VungleSdkManager getInstance() {
        if (instance == null) {
            instance = new VungleSdkManager();
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        VungleAds.init(context.getApplicationContext(), FIRSTID, new InitializationListener() {
            @Override
            public void onSuccess() {
                OnInitSuccess("");
            }

            @Override
            public void onError(VungleError error) {
                OnInitFaile(error.getErrorMessage());
            }
        });
    }
}
