package com.lorlatra.common.tasks;

import com.lorlatra.common.tasker.ktlha;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.DBTMiitManager;

/**
 * @ClassName MiitInitTask
 * @Description miit
 */
public class MiitInitTask extends ktlha {

    @Override
    public void run() {
        // Takes the application, not an activity, so it does not need a WelcomeAct.
        DBTClient.getManager(DBTMiitManager.class).initIds(UserApp.curApp());
    }
}
