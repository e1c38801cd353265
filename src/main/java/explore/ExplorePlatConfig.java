package explore;

import com.common.common.utils.NumberUtils;

import java.util.Map;

import config.PlatConfig;

/**
 * A platform of a repeat-explore slot with its explore rules, read from the platform's custom
 * parameters: the floor goes up by up_explore_rate after a success and down by
 * down_explore_rate after a failure, for at most max_req_fail_times failures; at most
 * max_cache_count ads are cached. It also keeps how many are cached and whether one was shown.
 */
public class ExplorePlatConfig {
    private final PlatConfig config;
    private final double upExploreRate;
    private final double downExploreRate;
    private final int maxReqFailTimes;
    private final int maxCacheCount;
    private int currentCacheCount;
    private boolean hasAdShow;

    public ExplorePlatConfig(PlatConfig config, int adzType) {
        this.config = config;
        Map<String, String> params = config.customParams;
        upExploreRate = NumberUtils.toDouble(params == null ? null : params.get("up_explore_rate"), 1.1);
        downExploreRate = NumberUtils.toDouble(params == null ? null : params.get("down_explore_rate"), 0.9);
        maxReqFailTimes = NumberUtils.toInt(params == null ? null : params.get("max_req_fail_times"), 3);
        maxCacheCount = NumberUtils.toInt(params == null ? null : params.get("max_cache_count"), 1);
    }

    /**
     * Keeps the cache count and show flag of the platform's previous config.
     */
    public void resetConfig(ExplorePlatConfig old) {
        if (old != null) {
            currentCacheCount = old.currentCacheCount;
            hasAdShow = old.hasAdShow;
        }
    }

    public PlatConfig getConfig() {
        return config;
    }

    public int getPlatId() {
        return config.platId;
    }

    public double getUpExploreRate() {
        return upExploreRate;
    }

    public double getDownExploreRate() {
        return downExploreRate;
    }

    public int getMaxReqFailTimes() {
        return maxReqFailTimes;
    }

    public int getMaxCacheCount() {
        return maxCacheCount;
    }

    public int getCurrentCacheCount() {
        return currentCacheCount;
    }

    public void updateCurrentCacheCount(int count) {
        currentCacheCount = count;
    }

    public boolean hasAdShow() {
        return hasAdShow;
    }

    public void setHasAdShow(boolean hasAdShow) {
        this.hasAdShow = hasAdShow;
    }
}
