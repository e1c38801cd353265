/*
 * Launch task whose run only calls GaidHelper.init() and overrides nothing else.
 */
package com.lorlatra.common.tasks;

import com.lorlatra.common.tasker.AppLaunchTask;
import app.route.GaidHelper;

/**
 * @ClassName GaidInitTask
 * @Description 初始化 Gaid
 */
public class GaidInitTask extends AppLaunchTask {

    @Override
    public void run() {
        GaidHelper.init();
    }

}
