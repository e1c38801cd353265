package com.weltaria.common.utils;

import com.common.common.ReflectConstants;

/**
 * Start-up switches from the build constants.
 */
public class LaunchSwitches {

    /** Whether the splash shows the GDPR consent. */
    public static boolean showGDPRInLauncher() {
        return ReflectConstants.getBooleanConstant("showGDPRInLauncher", true);
    }

    /** Whether SDK inits that need the privacy agreement wait for it. */
    public static boolean delayInitUntilPrivacy() {
        return ReflectConstants.getBooleanConstant("delayInitUntilPrivacy", true);
    }
}
