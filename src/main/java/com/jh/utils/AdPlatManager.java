package com.jh.utils;

import com.ads.adapters.AdAdapter;
import com.applovin.mediation.MaxAd;
import com.common.common.ConfigCenter;
import com.jh.bean.MaxPriceBean;
import com.ads.adapters.ApiPlatIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.config.AdNetworkIds;

import config.AdzConfig;
import config.BidPlatConfig;
import config.PlatConfig;

/**
 * Platform ids and request pacing. Virtual ids from 10000 up are a base platform id times 100
 * plus a number. After a failed request a platform waits its reqInter seconds on that slot.
 */
public class AdPlatManager {
    /** MAX waterfall and MAX client-side bid. */
    private static final int MAX_PLAT_ID = 760;
    private static final int MAX_C2S_PLAT_ID = 859;
    /** The maker's own API ad SDK. */
    private static final int[] API_PLAT_IDS = ApiPlatIds.PLAT_IDS;

    private static AdPlatManager instance;
    private final Map<String, Long> failTimes = new HashMap<>();

    public static synchronized AdPlatManager getInstance() {
        if (instance == null) {
            instance = new AdPlatManager();
        }
        return instance;
    }

    /**
     * The cache and in-flight key: the AdMob KV tier's request key, else the plat id.
     */
    public static int getAdmobKVExecutionKey(BidPlatConfig config) {
        return config.admobKVExploreConfig != null ? config.admobKVExploreConfig.getRequestKey() : config.platformId;
    }

    public static int getAdmobKVExecutionKey(PlatConfig config) {
        return config.admobKVExploreConfig != null ? config.admobKVExploreConfig.getRequestKey() : config.platId;
    }

    public static int getAdmobKVExecutionKey(AdAdapter adapter) {
        return getAdmobKVExecutionKey(adapter.getAdPlatConfig());
    }

    public int getRealPlatId(int platId) {
        return platId >= 10000 ? platId / 100 : platId;
    }

    /**
     * What an OpenRTB partner's bid is worth to the app: its price less the maker's share
     * (sharePercent, in percent).
     */
    public double getAdRealPrice(double price, double sharePercent) {
        return price * (100 - sharePercent) / 100;
    }

    /**
     * The price an OpenRTB partner's win or loss notice carries: the partner's own bid, which it
     * pays whole (the maker's share comes out of the app's part).
     */
    public double getReceiveBidPrice(double price, double sharePercent) {
        return price;
    }

    public boolean isMaxId(int platId) {
        int real = getRealPlatId(platId);
        return real == MAX_PLAT_ID || real == MAX_C2S_PLAT_ID;
    }

    public boolean isApiAdsPlat(int platId) {
        int real = getRealPlatId(platId);
        for (int id : API_PLAT_IDS) {
            if (id == real) {
                return true;
            }
        }
        return false;
    }

    public boolean canReqInterAd(int platId, int adzType, String adzId, int reqInter) {
        if (reqInter <= 0) {
            return true;
        }
        Long failTime;
        synchronized (failTimes) {
            failTime = failTimes.get(adzId + "_" + platId);
        }
        return failTime == null || System.currentTimeMillis() - failTime >= reqInter * 1000L;
    }

    /**
     * A failed request starts the platform's pause on the slot; a success ends it.
     */
    public void recordReqInterResult(int platId, String adzId, boolean success) {
        synchronized (failTimes) {
            if (success) {
                failTimes.remove(adzId + "_" + platId);
            } else {
                failTimes.put(adzId + "_" + platId, System.currentTimeMillis());
            }
        }
    }

    /**
     * A MAX fill's price outcome: the winner (the fill's platform, slot platform and revenue), and
     * as second price and backup the two best prices of the slot's other platforms under it.
     */
    public MaxPriceBean getMaxPriceBean(MaxAd ad, AdzConfig adzConfig, boolean isBidding, int platId, int adzPlat, double revenue) {
        List<HashMap<String, Object>> winners = new ArrayList<>();
        HashMap<String, Object> winner = new HashMap<>();
        winner.put("platformId", platId);
        winner.put("adzPlat", adzPlat);
        winner.put("price", revenue);
        winner.put("network", ad.getNetworkName());
        winners.add(winner);
        double second = 0, backup = 0;
        for (PlatConfig plat : adzConfig.adPlatDistribConfigs) {
            if ((plat.adIdVals != null && plat.adIdVals.contains(ad.getAdUnitId())) || plat.price >= revenue) {
                continue;
            }
            if (plat.price > second) {
                backup = second;
                second = plat.price;
            } else if (plat.price > backup) {
                backup = plat.price;
            }
        }
        return new MaxPriceBean(winners, second, backup, adzPlat);
    }

    /**
     * False when the slot's price filter caps the network's (adzPlat's) revenue below this one.
     */
    public static boolean canReportPurchase(double revenue, int adzPlat, Map<String, Double> priceFilterMap) {
        Double cap = priceFilterMap == null ? null : priceFilterMap.get(String.valueOf(adzPlat));
        return cap == null || revenue <= cap;
    }

    /** The slot platform id of a network name (AdNetworkIds), 0 when unknown. */
    public static int getAdzPlatByName(String networkName) {
        if (networkName == null) {
            return 0;
        }
        String name = networkName.toLowerCase();
        String id = AdNetworkIds.networkIds.get(name);
        if (id == null) {
            for (Map.Entry<String, String> entry : AdNetworkIds.networkIds.entrySet()) {
                if (name.contains(entry.getKey())) {
                    id = entry.getValue();
                    break;
                }
            }
        }
        return id == null ? 0 : Integer.parseInt(id);
    }

    /** Bottom margin in px under an AdMob banner filled through MAX (online "admobBannerBottomMargin", dp). */
    public static int getAdmobBannerBottomMargin() {
        String dp = ConfigCenter.getOnlineConfigParams("admobBannerBottomMargin");
        try {
            return Math.round(Float.parseFloat(dp) * android.content.res.Resources.getSystem().getDisplayMetrics().density);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
