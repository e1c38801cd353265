package com.weltaria.common.Rh;

import com.common.common.utils.DevLog;

/**
 * Start-up hook of the proxy handler (ProxyHandlerTask); this build has no proxy to set up.
 */
public class ZNDLR {
    public static void ZNDLR() {
        DevLog.logDebug("TaskerDispatcher", "proxy handler: none");
    }
}
