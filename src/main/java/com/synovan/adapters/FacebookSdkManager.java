/*
 * Lazily creates one shared manager, starts the Audience Network SDK and passes its outcome to the
 * inherited success or failure hooks. It also reads the bidder token whenever a caller asks for
 * it.
 */
package com.synovan.adapters;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;

/**
 * Starts Meta Audience Network (no ids needed) and gives the bidder token for its bid requests.
 */
public class FacebookSdkManager extends BaseInitManager {
    private static FacebookSdkManager instance;

    private FacebookSdkManager() {
        TAG = "FacebookSdkManager ";
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance; every later
     * call returns the first one.
     */
    public static synchronized FacebookSdkManager getInstance() {
        if (instance == null) {
            instance = new FacebookSdkManager();
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        // The SDK is given the application context rather than the context the caller passed. On
        // success an empty string goes to OnInitSuccess; on failure the SDK's message goes to
        // OnInitFaile.
        AudienceNetworkAds.initialize(context.getApplicationContext(), new AudienceNetworkAds.InitListener() {
            @Override
            public void onInitialized(boolean success, String message) {
                if (success) {
                    OnInitSuccess("");
                } else {
                    OnInitFaile(message);
                }
            }
        });
    }

    /**
     * Reads the token straight from the SDK on each call; nothing is cached here.
     */
    public String getFaceBookToken(Context context) {
        return BidderTokenProvider.getBidderToken(context);
    }
}
