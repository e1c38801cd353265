package com.weltaria.common.Rh;

import com.common.common.utils.DevLog;

/**
 * Start-up hook of the proxy handler (ProxyHandlerTask); this build has no proxy to set up.
 */
public class ProxyHandlerSetup {
    public static void setUp() {
        DevLog.logDebug("TaskerDispatcher", "proxy handler: none");
    }
}
