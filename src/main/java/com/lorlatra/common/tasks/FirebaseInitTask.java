package com.lorlatra.common.tasks;

import com.lorlatra.common.tasker.ktlha;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FireCrashManager;
import com.weltaria.common.managers.FirePerformanceManager;
import com.weltaria.common.managers.FireconfigManager;

/**
 * @ClassName FirebaseInitTask
 * @Description Firebase 初始化
 */
public class FirebaseInitTask extends ktlha {

    @Override
    public void run() {
        // The three managers start in this order. Only the crash manager receives the application.
        DBTClient.getManager(FireconfigManager.class).init();
        DBTClient.getManager(FirePerformanceManager.class).init();
        DBTClient.getManager(FireCrashManager.class).init(UserApp.curApp());
    }
}
