/* Stand-in for the Unity Ads SDK, com.unity3d.ads and com.unity3d.services.banners: only the members the project calls. */
package com.unity3d.ads.metadata;

import android.content.Context;

import com.unity3d.ads.UnityAdServer;

import java.util.HashMap;
import java.util.Map;

/** Values set here reach the SDK when committed. */
public class MetaData {
    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public void commit() {
        UnityAdServer.metaData.putAll(values);
    }
}
