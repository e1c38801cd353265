package com.synovan.adapters;

import android.content.Context;

import com.tradplus.ads.open.TradPlusSdk;

/**
 * Starts the Tradplus SDK with the app key (the first part of the ids), and turns off the SDK's
 * own reloading of a unit whose loads the adapter makes itself.
 */
public class TradplusSdkManager extends BaseInitManager {
    private static TradplusSdkManager instance;

    private TradplusSdkManager() {
        TAG = "TradplusSdkManager ";
    }

    public static synchronized TradplusSdkManager getInstance() {
        if (instance == null) {
            instance = new TradplusSdkManager();
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        TradPlusSdk.initSdk(context.getApplicationContext(), FIRSTID, new TradPlusSdk.TradPlusInitListener() {
            @Override
            public void onInitSuccess() {
                OnInitSuccess("");
            }

            @Override
            public void onInitFailed(String msg) {
                OnInitFaile(msg);
            }
        });
    }

    public void closeAutoLoad(String pid) {
        TradPlusSdk.setAutoLoad(pid, false);
    }
}
