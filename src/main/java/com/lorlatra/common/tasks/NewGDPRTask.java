package com.lorlatra.common.tasks;

import com.lorlatra.common.tasker.fee;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.NewGDPRManager;

/**
 * @ClassName NewGDPRTask
 * @Description new GDPR初始化
 */
public class NewGDPRTask extends fee {


    @Override
    public void run() {
        // Only initializes the manager. The launch dialog itself is shown by GDPRTask.
        DBTClient.getManager(NewGDPRManager.class).init(UserApp.curApp());

    }
}
