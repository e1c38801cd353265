/*
 * Launch task whose run passes the current application from UserApp.curApp() to OaidHelper.init
 * and does nothing more.
 */
package com.lorlatra.common.tasks;

import com.lorlatra.common.tasker.AppLaunchTask;
import com.common.common.UserApp;
import app.route.OaidHelper;

/**
 * @ClassName MiitInitTask
 * @Description miit
 */
public class MiitInitTask extends AppLaunchTask {

    @Override
    public void run() {
        OaidHelper.init(UserApp.curApp());
    }
}
