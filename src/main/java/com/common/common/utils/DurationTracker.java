/*
 * Keeps one process-wide map of named timestamps: markTime stores a time, and getElapsedTime
 * subtracts it from the current wall clock. Marks are overwritten by name and never removed.
 */
package com.common.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按名称记录时间点，取距该时间点经过的毫秒数
 */
public class DurationTracker {
    /**
     * Double-checked lazy singleton; the volatile field makes the fully built instance visible to
     * other threads.
     */
    private static volatile DurationTracker instance;
    private final Map<String, Long> marks = new ConcurrentHashMap<>();

    public static DurationTracker getInstance() {
        if (instance == null) {
            synchronized (DurationTracker.class) {
                if (instance == null) {
                    instance = new DurationTracker();
                }
            }
        }
        return instance;
    }

    public void markTime(String name, long time) {
        // ConcurrentHashMap rejects a null name; a repeated name replaces the earlier mark.
        marks.put(name, time);
    }

    /**
     * 未记录过时为 null
     */
    public Long getElapsedTime(String name) {
        Long mark = marks.get(name);
        // Assumes marks are in System.currentTimeMillis units, e.g. a mark of 1000 and a current
        // time of 4500 give 3500.
        return mark == null ? null : System.currentTimeMillis() - mark;
    }
}
