package com.jh.utils;

import com.common.common.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import explore.AdmobKVExploreConfig;

/**
 * Reads the AdMob KV tiers of a platform's custom parameters: keys "T1", "T2", ... with the tier's
 * price as value. Null when there is none.
 */
public class TierParser {
    public static List<AdmobKVExploreConfig> parse(Map<String, String> customParams) {
        if (customParams == null) {
            return null;
        }
        List<AdmobKVExploreConfig> tiers = new ArrayList<>();
        for (Map.Entry<String, String> entry : customParams.entrySet()) {
            String key = entry.getKey();
            if (key != null && key.matches("T\\d+")) {
                tiers.add(new AdmobKVExploreConfig(key, NumberUtils.toDouble(entry.getValue(), 0.0)));
            }
        }
        return tiers.isEmpty() ? null : tiers;
    }
}
