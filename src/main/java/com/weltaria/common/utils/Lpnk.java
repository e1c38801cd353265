package com.weltaria.common.utils;

import com.common.common.ReflectConstants;

/**
 * Start-up switches from the build constants.
 */
public class Lpnk {

    /** Whether the splash shows the GDPR consent. */
    public static boolean rLv() {
        return ReflectConstants.getBooleanConstant("showGDPRInLauncher", true);
    }

    /** Whether SDK inits that need the privacy agreement wait for it. */
    public static boolean fee() {
        return ReflectConstants.getBooleanConstant("delayInitUntilPrivacy", true);
    }
}
