/* Stand-in for the Pangle ads SDK, com.bytedance.sdk.openadsdk.api: only the members the project calls. */
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.api.PangleAdServer;

public class PAGSdk {

    public interface PAGInitCallback {
        void success();

        void fail(int code, String msg);
    }

    /** Starts the SDK with the config; an empty app id fails. */
    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        PangleAdServer.main.post(() -> {
            if (TextUtils.isEmpty(config.getAppId())) {
                callback.fail(4000, "app id missing");
            } else {
                PangleAdServer.startConfig = config;
                callback.success();
            }
        });
    }
}
