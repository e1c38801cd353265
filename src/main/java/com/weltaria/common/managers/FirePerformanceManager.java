package com.weltaria.common.managers;

import com.google.firebase.perf.FirebasePerformance;

/**
 * The project's wrapper over Firebase Performance Monitoring: its start turns collection on.
 */
public class FirePerformanceManager {

    public void init() {
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true);
    }
}
