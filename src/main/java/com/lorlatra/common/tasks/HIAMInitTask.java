package com.lorlatra.common.tasks;

import com.lorlatra.common.tasker.LaunchTask;
import router.ProviderRouter;
import com.weltaria.common.managers.HWIAMManager;

/**
 *HIAM初始化
 */

public class HIAMInitTask extends LaunchTask {
    @Override
    public void run() {
        // Neither the run condition nor the wait is overridden, so both come from LaunchTask.
        ProviderRouter.getInstance().getProvider(HWIAMManager.class).initSDK();
    }
}
