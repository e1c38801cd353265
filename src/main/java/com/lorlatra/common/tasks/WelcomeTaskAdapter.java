package com.lorlatra.common.tasks;

import com.common.common.permission.PermissionRequest;

/**
 * Holds the permission request of the splash, so that WelcomeAct can hand it the results.
 */
public class WelcomeTaskAdapter {

    private static final WelcomeTaskAdapter instance = new WelcomeTaskAdapter();
    private PermissionRequest permissionHelper;

    public static WelcomeTaskAdapter getInstance() {
        return instance;
    }

    public void setPermissionHelper(PermissionRequest helper) {
        permissionHelper = helper;
    }

    public PermissionRequest getPermissionHelper() {
        return permissionHelper;
    }
}
