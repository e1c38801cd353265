/* Stand-in for the Google Mobile Ads SDK, com.google.android.gms.ads: only the members the project calls. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Start-up of the SDK. */
public class MobileAds {
    public static volatile RequestConfiguration requestConfiguration;

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AdMobAdServer.main.post(listener::onInitializationComplete);
    }
}
