/* Stand-in for the Tradplus ads SDK, com.tradplus.ads: only the members the project calls. */
package com.tradplus.ads.open;

import android.content.Context;
import android.text.TextUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Start-up of the SDK, and whether a unit loads again by itself after its ad has closed. */
public class TradPlusSdk {
    private static final Set<String> autoLoadOff = ConcurrentHashMap.newKeySet();

    public interface TradPlusInitListener {
        void onInitSuccess();

        void onInitFailed(String msg);
    }

    /** Starts the SDK; an empty app id fails. */
    public static void initSdk(Context context, String appId, TradPlusInitListener listener) {
        TradPlusAdServer.main.post(() -> {
            if (TextUtils.isEmpty(appId)) {
                listener.onInitFailed("app id missing");
            } else {
                listener.onInitSuccess();
            }
        });
    }

    public static void setAutoLoad(String unitId, boolean autoLoad) {
        if (autoLoad) {
            autoLoadOff.remove(unitId);
        } else {
            autoLoadOff.add(unitId);
        }
    }

    public static boolean isAutoLoad(String unitId) {
        return !autoLoadOff.contains(unitId);
    }
}
