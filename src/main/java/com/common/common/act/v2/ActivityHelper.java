package com.common.common.act.v2;

import com.weltaria.common.act.WelcomeAct;

/**
 * The splash screen that is showing now, or null when none is.
 */
public class ActivityHelper {

    private static final ActivityHelper instance = new ActivityHelper();
    private WelcomeAct currentActivity;

    public static ActivityHelper getInstance() {
        return instance;
    }

    public WelcomeAct getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(WelcomeAct activity) {
        currentActivity = activity;
    }
}
