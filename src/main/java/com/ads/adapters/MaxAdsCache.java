package com.ads.adapters;

import java.util.HashMap;

/**
 * MAX ads whose request timed out while they were still loading, kept by key so the next request
 * of the same slot takes them over instead of loading again.
 */
public class MaxAdsCache {
    private static final HashMap<String, MaxCachedAd> ads = new HashMap<>();

    public static synchronized MaxCachedAd getMaxAds(String key) {
        return ads.get(key);
    }

    public static synchronized void putMaxAds(String key, MaxCachedAd ad) {
        ads.put(key, ad);
    }

    public static synchronized void removeMaxAds(String key) {
        ads.remove(key);
    }
}
