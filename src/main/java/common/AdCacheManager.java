package common;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts of an ad's requests, fills and shows, by key (slot id, plat id, kind).
 */
public class AdCacheManager {
    private static AdCacheManager instance;
    private final Map<String, Integer> counts = new HashMap<>();

    public static synchronized AdCacheManager getInstance() {
        if (instance == null) {
            instance = new AdCacheManager();
        }
        return instance;
    }

    public synchronized double getNumCount(String key) {
        Integer count = counts.get(key);
        return count == null ? 0 : count;
    }

    public synchronized void addNumCount(String key) {
        Integer count = counts.get(key);
        counts.put(key, count == null ? 1 : count + 1);
    }
}
