package com.jh.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import config.AdNetworkConfig;
import config.AdzConfig;
import config.BidPlatConfig;
import config.PlatConfig;

/**
 * The networks a mediation (MAX, LevelPlay, Pangle) fills a unit with. A fill of the mediation's
 * own network reports under the unit id; a mediated network under its placement (the child
 * placement id). The child networks' virtual ids come with the mediation's platform in the slot
 * settings (platVirIds / admobPlatVirIds): a JSON object from child placement id to
 * {platformId, adzPlat, virId, bidding}.
 */
public class MaxBiddingUtils {
    private static MaxBiddingUtils instance;
    /** Unit id → (child placement id → virtual ids). */
    private final HashMap<String, HashMap<String, AdNetworkConfig>> virIds = new HashMap<>();

    public static synchronized MaxBiddingUtils getInstance() {
        if (instance == null) {
            instance = new MaxBiddingUtils();
        }
        return instance;
    }

    public String getMaxBiddingReportPid(String network, String networkPlacement, AdzConfig adz, String pid, boolean isBidding) {
        return getReportPid(MaxNetworkUtils.isMaxMainNetWorkName(network), networkPlacement, adz, pid, isBidding);
    }

    public String getIrsBiddingReportPid(String network, String instanceId, AdzConfig adz, String unitId, boolean isBidding) {
        return getReportPid(MaxNetworkUtils.isLevelPlayMainNetworkName(network), instanceId, adz, unitId, isBidding);
    }

    public AdNetworkConfig getMaxVirIdsByUnitid(String childPid, String pid) {
        return getVirIds(childPid, pid);
    }

    public AdNetworkConfig getIrsVirIdsByUnitid(String childPid, String unitId) {
        return getVirIds(childPid, unitId);
    }

    public AdNetworkConfig getPangleVirIdsByUnionId(String childPid, String unitId) {
        return getVirIds(childPid, unitId);
    }

    private String getReportPid(boolean mainNetwork, String childPid, AdzConfig adz, String pid, boolean isBidding) {
        readVirIds(adz, pid, isBidding);
        if (mainNetwork || TextUtils.isEmpty(childPid)) {
            return pid;
        }
        return childPid;
    }

    private synchronized AdNetworkConfig getVirIds(String childPid, String pid) {
        HashMap<String, AdNetworkConfig> children = virIds.get(pid);
        return children == null || childPid == null ? null : children.get(childPid);
    }

    /** Reads the virtual ids given with the slot's platform of unit pid. */
    private synchronized void readVirIds(AdzConfig adz, String pid, boolean isBidding) {
        if (adz == null || pid == null) {
            return;
        }
        String json = null;
        if (isBidding && adz.bidPlatVirIds != null) {
            for (BidPlatConfig cfg : adz.bidPlatVirIds) {
                if (hasId(cfg.adIdVals, pid)) {
                    json = cfg.platVirIds;
                }
            }
        } else {
            json = findPlatVirIds(adz.adPlatDistribConfigs, pid);
            if (json == null) {
                json = findPlatVirIds(adz.outAdPlatDistribConfigs, pid);
            }
        }
        HashMap<String, AdNetworkConfig> children = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                children = new Gson().fromJson(json, new TypeToken<HashMap<String, AdNetworkConfig>>() {
                }.getType());
            } catch (RuntimeException e) {
                LogUtil.LogE("MaxBiddingUtils bad platVirIds of " + pid + ": " + e);
            }
        }
        virIds.put(pid, children != null ? children : new HashMap<String, AdNetworkConfig>());
    }

    private static String findPlatVirIds(List<PlatConfig> configs, String pid) {
        if (configs != null) {
            for (PlatConfig cfg : configs) {
                if (hasId(cfg.adIdVals, pid)) {
                    return cfg.admobPlatVirIds;
                }
            }
        }
        return null;
    }

    private static boolean hasId(String adIdVals, String pid) {
        return adIdVals != null && Arrays.asList(adIdVals.split(",")).contains(pid);
    }
}
