/* Stand-in for the Fyber (DT Exchange) Inneractive SDK, com.fyber.inneractive.sdk.external: only the members the project calls. */
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.text.TextUtils;

public class InneractiveAdManager {
    /** Starts the SDK; an empty app id fails. */
    public static void initialize(Context context, String appId, OnFyberMarketplaceInitializedListener listener) {
        FyberAdServer.main.post(() -> listener.onFyberMarketplaceInitialized(!TextUtils.isEmpty(appId),
                TextUtils.isEmpty(appId) ? "App id missing" : null));
    }
}
