package explore;

import com.ads.adapters.AdAdapter;
import com.ads.controllers.DAUClusterBidController;
import com.jh.utils.AdPlatManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import config.BidPlatConfig;

/**
 * The bid configs of one base platform, grouped into price levels by floor, and where the price
 * explore stands: the level asked last and whether the explore has moved up or down from the
 * start level. A "custom" request asks the platform for a floor of its own instead of a level.
 */
public class ExploreResultHolder {
    private static final int START = 0, HIGHER = 1, LOWER = -1;

    private final int platId;
    private final TreeMap<Double, List<BidPlatConfig>> levels = new TreeMap<>();
    private Double currentLevel;
    private int direction = START;
    private boolean supportCustomFloor;
    private boolean customExplore;
    private int customRequestCount;

    public static class ExploreResult {
        private final double basePrice;
        private final double customFloor;
        private final int requestCount;

        ExploreResult(double basePrice, double customFloor, int requestCount) {
            this.basePrice = basePrice;
            this.customFloor = customFloor;
            this.requestCount = requestCount;
        }

        public double getCustomFloor() {
            return customFloor;
        }

        public int getRequestCount() {
            return requestCount;
        }

        @Override
        public String toString() {
            return "{base=" + basePrice + ", floor=" + customFloor + ", count=" + requestCount + "}";
        }
    }

    public ExploreResultHolder(int platId) {
        this.platId = platId;
    }

    /**
     * Goes on from where the previous round's holder of this platform stood.
     */
    public void resetExplore(ExploreResultHolder previous) {
        if (previous != null) {
            currentLevel = previous.currentLevel;
            direction = previous.direction;
            customRequestCount = previous.customRequestCount;
        }
    }

    public void addPlatConfig(double floorPrice, BidPlatConfig config) {
        List<BidPlatConfig> level = levels.get(floorPrice);
        if (level == null) {
            level = new ArrayList<>();
            levels.put(floorPrice, level);
        }
        level.add(config);
    }

    public int getPlatId() {
        return platId;
    }

    public void setSupportCustomFloor(boolean support) {
        supportCustomFloor = support;
    }

    public boolean isSupportCustomFloor() {
        return supportCustomFloor;
    }

    /**
     * Starts a round at the highest level not above the price (the lowest level when the price is
     * below them all).
     */
    public List<BidPlatConfig> getConfigsByFloorPrice(double price) {
        if (levels.isEmpty()) {
            return new ArrayList<>();
        }
        Double key = levels.floorKey(price);
        if (key == null) {
            key = levels.firstKey();
        }
        return moveTo(key, START);
    }

    /**
     * One level up after a success; empty at the top.
     */
    public List<BidPlatConfig> getConfigsByHigherPrice() {
        Double key = currentLevel == null ? null : levels.higherKey(currentLevel);
        if (key == null) {
            return new ArrayList<>();
        }
        return moveTo(key, HIGHER);
    }

    /**
     * One level down after a failure; empty at the bottom, or when every config of the lower
     * level already has a cached ad.
     */
    public List<BidPlatConfig> getConfigsByLowerPrice(ConcurrentHashMap<Integer, AdAdapter> cacheAdapters) {
        Double key = currentLevel == null ? null : levels.lowerKey(currentLevel);
        if (key == null) {
            return new ArrayList<>();
        }
        boolean allCached = true;
        for (BidPlatConfig config : levels.get(key)) {
            if (cacheAdapters == null || !cacheAdapters.containsKey(AdPlatManager.getAdmobKVExecutionKey(config))) {
                allCached = false;
            }
        }
        if (allCached) {
            return new ArrayList<>();
        }
        return moveTo(key, LOWER);
    }

    private List<BidPlatConfig> moveTo(Double key, int newDirection) {
        currentLevel = key;
        direction = newDirection;
        customExplore = false;
        return new ArrayList<>(levels.get(key));
    }

    public boolean isCurrentExplorePlat(double configPrice) {
        return currentLevel != null && currentLevel == configPrice;
    }

    public boolean isLowerExplore() {
        return direction == LOWER;
    }

    public boolean isHigherExplore() {
        return direction == HIGHER;
    }

    /**
     * The config of the lowest level that is neither cached, in flight nor held back by its
     * request limits.
     */
    public BidPlatConfig getLowestAvailableConfig(ConcurrentHashMap<Integer, AdAdapter> cacheAdapters,
                                                  ConcurrentHashMap<Integer, AdAdapter> requestAdapters,
                                                  DAUClusterBidController controller) {
        for (List<BidPlatConfig> level : levels.values()) {
            for (BidPlatConfig config : level) {
                int key = AdPlatManager.getAdmobKVExecutionKey(config);
                if (cacheAdapters != null && cacheAdapters.containsKey(key)) {
                    continue;
                }
                if (requestAdapters != null && requestAdapters.containsKey(key)) {
                    continue;
                }
                if (controller.requestLimit(config)) {
                    continue;
                }
                return config;
            }
        }
        return null;
    }

    public void markCustomExploreRequest() {
        customExplore = true;
    }

    public boolean isCustomExplore() {
        return customExplore;
    }

    public ExploreResult createCustomExploreReportMeta(double basePrice, double exploreBid) {
        customRequestCount++;
        return new ExploreResult(basePrice, exploreBid, customRequestCount);
    }

    @Override
    public String toString() {
        return "{plat=" + platId + ", levels=" + levels.keySet() + ", at=" + currentLevel + ", direction=" + direction + "}";
    }
}
