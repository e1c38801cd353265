/*
 * Counts requests per ad slot and platform for the current day. Both the check and the increment
 * go through counts(), which empties the map once the date string changes. Every public method
 * locks the singleton, so the check and the increment never interleave.
 */
package com.jh.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import config.AdzConfig;

/**
 * Daily request cap of a platform on a slot (timesLimit; 0 or less means no cap). The count
 * starts again each day.
 */
public class ReqLimitManager {
    private static ReqLimitManager instance;
    private final Map<String, Integer> counts = new HashMap<>();
    private String day = "";

    public static synchronized ReqLimitManager getInstance() {
        if (instance == null) {
            instance = new ReqLimitManager();
        }
        return instance;
    }

    public synchronized boolean canReqMaxNum(AdzConfig config, int timesLimit, int platId) {
        if (timesLimit <= 0) {
            return true;
        }
        // The check is strictly less than. With a limit of 3, counts 0, 1 and 2 allow a request
        // and 3 refuses it; a key never counted today allows it.
        Integer count = counts().get(key(config, platId));
        return count == null || count < timesLimit;
    }

    public synchronized void addReqNum(AdzConfig config, int platId) {
        String key = key(config, platId);
        Integer count = counts().get(key);
        counts.put(key, count == null ? 1 : count + 1);
    }

    private Map<String, Integer> counts() {
        // The date is formatted in the device's default time zone, so the count starts again at
        // local midnight. Locale.US keeps the digits ASCII.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(day)) {
            day = today;
            counts.clear();
        }
        return counts;
    }

    private String key(AdzConfig config, int platId) {
        // A null config gives a key such as "_7" for platform 7, so all null-config calls share
        // one count per platform.
        return (config == null ? "" : config.adzId) + "_" + platId;
    }
}
