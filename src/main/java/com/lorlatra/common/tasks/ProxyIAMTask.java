/*
 * Launch task whose run only calls ProxyIamSetup.setUp() and overrides nothing else.
 */
package com.lorlatra.common.tasks;

import com.lorlatra.common.tasker.LaunchTask;

/**
 * @ClassName ProxyIAMTask
 */
public class ProxyIAMTask extends LaunchTask {

    @Override
    public void run() {
       com.weltaria.common.Rh.ProxyIamSetup.setUp();
    }
}
