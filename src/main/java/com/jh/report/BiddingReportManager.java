package com.jh.report;

import com.jh.utils.LogUtil;

import java.util.HashMap;

/**
 * Price reports of networks mediated through MAX or LevelPlay, to the maker's back end (logged
 * here). It keeps the bidding prices saved before a show and the creative id of the last
 * reported impression, under the child placement id and under the mediation's unit id.
 */
public class BiddingReportManager {
    private static BiddingReportManager instance;
    private final HashMap<String, double[]> biddingPrices = new HashMap<>();
    private final HashMap<String, String> creativeIds = new HashMap<>();

    public static synchronized BiddingReportManager getInstance() {
        if (instance == null) {
            instance = new BiddingReportManager();
        }
        return instance;
    }

    /** The slot's winning and losing prices, before the ad of childPid shows. */
    public synchronized void saveBiddingPrice(String childPid, double adPrice, double losePrice, int losePlat) {
        if (childPid == null) {
            return;
        }
        biddingPrices.put(childPid, new double[]{adPrice, losePrice, losePlat});
    }

    /** The revenue (×1e6) of one impression of childPid, mediated under the unit pid. */
    public synchronized void reportPrice(String childPid, String price, String pid, String creativeId) {
        double[] bid = childPid == null ? null : biddingPrices.get(childPid);
        if (creativeId != null) {
            if (childPid != null) {
                creativeIds.put(childPid, creativeId);
            }
            if (pid != null) {
                creativeIds.put(pid, creativeId);
            }
        }
        LogUtil.LogDByDebug("BiddingReport price " + price + " child " + childPid + " pid " + pid + " creative " + creativeId
                + (bid == null ? "" : " bid " + bid[0] + " lose " + bid[1] + " losePlat " + (int) bid[2]));
    }

    public synchronized void reportShowAd(String childPid, String creativeId, String pid) {
        LogUtil.LogDByDebug("BiddingReport show child " + childPid + " pid " + pid + " creative " + creativeId);
    }

    public synchronized void reportCloseAd(String childPid, String pid) {
        LogUtil.LogDByDebug("BiddingReport close child " + childPid + " pid " + pid);
    }

    public synchronized void reportClickAd(String childPid, String creativeId, String pid) {
        LogUtil.LogDByDebug("BiddingReport click child " + childPid + " pid " + pid + " creative " + creativeId);
    }

    public synchronized void reportShowAdAdError(String childPid, int code, String msg, String pid) {
        LogUtil.LogDByDebug("BiddingReport show error child " + childPid + " pid " + pid + " " + code + " " + msg);
    }

    public synchronized void reportRequestAdScucess(String childPid, String pid) {
        LogUtil.LogDByDebug("BiddingReport request success child " + childPid + " pid " + pid);
    }

    public synchronized void reportRequestAdError(String childPid, int code, String msg, String pid) {
        LogUtil.LogDByDebug("BiddingReport request error child " + childPid + " pid " + pid + " " + code + " " + msg);
    }

    public synchronized String getCreativeId(String id) {
        return creativeIds.get(id);
    }

    public synchronized void cleanCreativeId(String id) {
        creativeIds.remove(id);
    }
}
