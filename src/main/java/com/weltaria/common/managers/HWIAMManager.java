// Stand-in for the project's wrapper over Huawei AppGallery In-App Messaging, which can't be had
// here: it records the start.
package com.weltaria.common.managers;

import com.common.common.utils.DevLog;

public class HWIAMManager {

    private boolean started;

    public void initSDK() {
        started = true;
        DevLog.logDebug("HWIAMManager", "started");
    }
}
