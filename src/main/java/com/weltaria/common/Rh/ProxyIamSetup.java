package com.weltaria.common.Rh;

import com.common.common.utils.DevLog;

/**
 * Start-up hook of the in-app messaging proxy (ProxyIAMTask); this build has no proxy to set up.
 */
public class ProxyIamSetup {
    public static void setUp() {
        DevLog.logDebug("TaskerDispatcher", "proxy in-app messaging: none");
    }
}
