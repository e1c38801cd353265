/* Stand-in for the LormeTix ADN SDK (the maker's own ad network), com.lormetix.adn: only the members the project calls. */
package com.lormetix.adn.managers;

import android.content.Context;
import android.text.TextUtils;

import com.lormetix.adn.LormeTixAdServer;
import com.lormetix.adn.ads.LormeTixAdError;

/** The SDK: start-up with the app id, and bidder tokens for server-side bids once started. */
public class LormeTixAdSdk {
    private static final LormeTixAdSdk instance = new LormeTixAdSdk();
    private volatile String appId;

    public interface InitCallback {
        void onSuccess();

        void onFailure(LormeTixAdError error);
    }

    public interface BidderTokenCallback {
        void onFailure(LormeTixAdError error);

        void onSuccess(String token);
    }

    public static LormeTixAdSdk getInstance() {
        return instance;
    }

    public static String getSdkVersion() {
        return "1.0.0";
    }

    /** Starts the SDK; an empty app id fails. */
    public void init(Context context, String appId, InitCallback callback) {
        LormeTixAdServer.main.post(() -> {
            if (TextUtils.isEmpty(appId)) {
                callback.onFailure(new LormeTixAdError(100, "App id missing"));
            } else {
                this.appId = appId;
                callback.onSuccess();
            }
        });
    }

    public void getBidderToken(BidderTokenCallback callback) {
        if (appId == null) {
            callback.onFailure(new LormeTixAdError(101, "SDK not initialized"));
        } else {
            callback.onSuccess(LormeTixAdServer.issueToken(appId));
        }
    }
}
