package com.lorlatra.common.tasks;

import com.lorlatra.common.tasker.fee;

/**
 * @ClassName ProxyHandlerTask
 */
public class ProxyHandlerTask extends fee {

    @Override
    public void run() {
        // Overrides no run condition or wait, so it does not depend on a WelcomeAct.
        com.weltaria.common.Rh.ZNDLR.ZNDLR();
    }
}
