/*
 * Initializes three managers obtained from ProviderRouter in a fixed order: FireconfigManager,
 * then FirePerformanceManager, then FireCrashManager. Only FireCrashManager is passed the current
 * application from UserApp.curApp().
 */
package com.lorlatra.common.tasks;

import com.lorlatra.common.tasker.AppLaunchTask;
import com.common.common.UserApp;
import router.ProviderRouter;
import com.weltaria.common.managers.FireCrashManager;
import com.weltaria.common.managers.FirePerformanceManager;
import com.weltaria.common.managers.FireconfigManager;

/**
 * @ClassName FirebaseInitTask
 * @Description Firebase 初始化
 */
public class FirebaseInitTask extends AppLaunchTask {

    @Override
    public void run() {
        ProviderRouter.getInstance().getProvider(FireconfigManager.class).init();
        ProviderRouter.getInstance().getProvider(FirePerformanceManager.class).init();
        ProviderRouter.getInstance().getProvider(FireCrashManager.class).init(UserApp.curApp());
    }
}
