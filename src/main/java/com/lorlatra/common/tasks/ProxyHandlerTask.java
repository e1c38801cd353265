/*
 * Launch task whose run only calls ProxyHandlerSetup.setUp() and overrides nothing else.
 */
package com.lorlatra.common.tasks;

import com.lorlatra.common.tasker.LaunchTask;

/**
 * @ClassName ProxyHandlerTask
 */
public class ProxyHandlerTask extends LaunchTask {

    @Override
    public void run() {
        com.weltaria.common.Rh.ProxyHandlerSetup.setUp();
    }
}
