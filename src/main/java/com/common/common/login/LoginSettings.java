package com.common.common.login;

import android.content.Context;

import com.common.common.ReflectConstants;

/**
 * Login settings of the app build.
 */
public class LoginSettings {

    /**
     * 0: the tourist login is always offered (added when no adapter provides it).
     */
    public static int getLoginMode(Context context) {
        return ReflectConstants.getIntConstant("loginMode", 0);
    }
}
