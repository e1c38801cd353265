/* Stand-in for Meta Audience Network SDK, com.facebook.ads: only the members the project calls. */
package com.facebook.ads;

import android.content.Context;

/** Start-up of the SDK. */
public class AudienceNetworkAds {
    static volatile boolean initialized;

    public interface InitListener {
        void onInitialized(boolean success, String message);
    }

    public static void initialize(Context context, InitListener listener) {
        FacebookAdServer.main.post(() -> {
            initialized = true;
            listener.onInitialized(true, "");
        });
    }
}
