/*
 * Reports whether the common app info page is on, reading the useAppCommonInfoPage constant with
 * false as its default.
 */
package com.common.common.utils;

import com.common.common.ReflectConstants;

public class AppInfoConfig {
    public static boolean isAppCommonInfoPageEnabled() {
        return ReflectConstants.getBooleanConstant("useAppCommonInfoPage", false);
    }
}
