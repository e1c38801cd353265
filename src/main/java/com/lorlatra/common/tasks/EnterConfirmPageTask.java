package com.lorlatra.common.tasks;

import com.common.common.ReflectConstants;
import com.lorlatra.common.tasker.LaunchTask;

/**
 * Reads, before EnterGameTask, whether the splash keeps the old page switch (the splash itself
 * calls initSuccess) instead of the alpha-out start of GameAct.
 */
public class EnterConfirmPageTask extends LaunchTask {

    private static boolean comPactOldStyle = false;

    public static boolean getComPactOldStyle() {
        return comPactOldStyle;
    }

    @Override
    public void run() {
        comPactOldStyle = ReflectConstants.getBooleanConstant("comPactOldStyle", false);
    }
}
