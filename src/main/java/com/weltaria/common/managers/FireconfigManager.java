// Stand-in for the project's wrapper over Firebase Remote Config, which can't be had here: it records the start.
package com.weltaria.common.managers;

import com.common.common.utils.DevLog;

public class FireconfigManager {

    private boolean started;

    public void init() {
        started = true;
        DevLog.logDebug("FireconfigManager", "started");
    }
}
