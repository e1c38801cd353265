/*
 * Lazily created singleton that starts the Fyber Marketplace SDK with FIRSTID from BaseInitManager
 * and reports the outcome through OnInitSuccess or OnInitFaile.
 */
package com.ads.adapters;

import android.content.Context;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;
import com.synovan.adapters.BaseInitManager;

/**
 * Starts the Fyber (DT Exchange) SDK with the app id (the first part of the ids).
 */
public class FyberInitManager extends BaseInitManager {
    private static FyberInitManager instance;

    private FyberInitManager() {
        TAG = "FyberInitManager";
    }

    public static synchronized FyberInitManager getInstance() {
        if (instance == null) {
            instance = new FyberInitManager();
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        // The application context is passed so the SDK keeps no reference to an activity; the
        // result arrives later in the listener.
        InneractiveAdManager.initialize(context.getApplicationContext(), FIRSTID, new OnFyberMarketplaceInitializedListener() {
            @Override
            public void onFyberMarketplaceInitialized(boolean success, String error) {
                if (success) {
                    OnInitSuccess("");
                } else {
                    // On failure the SDK's error text is passed on.
                    OnInitFaile(error);
                }
            }
        });
    }
}
