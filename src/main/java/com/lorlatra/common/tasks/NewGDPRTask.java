/*
 * Launch task that initializes the GDPRProvider fetched from ProviderRouter with the current
 * application. It overrides neither the run condition nor the wait.
 */
package com.lorlatra.common.tasks;

import com.lorlatra.common.tasker.LaunchTask;
import com.common.common.UserApp;
import router.ProviderRouter;
import com.common.route.privacy.GDPRProvider;

/**
 * @ClassName NewGDPRTask
 * @Description new GDPR初始化
 */
public class NewGDPRTask extends LaunchTask {


    @Override
    public void run() {
        ProviderRouter.getInstance().getProvider(GDPRProvider.class).init(UserApp.curApp());

    }
}
