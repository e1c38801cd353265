/* Stand-in for the Mintegral (Mbridge) ads SDK, com.mbridge.msdk: only the members the project calls. */
package com.mbridge.msdk;

import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

/** The SDK: started with the app id and key; keeps the privacy settings it is given. */
public class MBridgeSDK {
    private final Map<String, Object> privacy = new HashMap<>();

    public void setUserPrivateInfoType(Context context, String type, int status) {
        privacy.put(type, status);
    }

    public void setConsentStatus(Context context, int status) {
        privacy.put("consent", status);
    }

    public void setCoppaStatus(Context context, boolean child) {
        privacy.put("coppa", child);
    }

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    /** Starts on the main thread; an empty app id or key fails. */
    public void init(Map<String, String> config, Context context, SDKInitStatusListener listener) {
        MBridgeAdServer.main.post(() -> {
            if (TextUtils.isEmpty(config.get("appId")) || TextUtils.isEmpty(config.get("appKey"))) {
                listener.onInitFail("appId or appKey missing");
            } else {
                listener.onInitSuccess();
            }
        });
    }
}
