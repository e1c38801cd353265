package com.lorlatra.common.tasks;

import com.lorlatra.common.tasker.ktlha;
import com.weltaria.common.utils.rLv;

/**
 * @ClassName GaidInitTask
 * @Description 初始化 Gaid
 */
public class GaidInitTask extends ktlha {

    @Override
    public void run() {
        // Overrides no run condition or wait, unlike the welcome-screen tasks.
        rLv.ZNDLR().fee();
    }

}
