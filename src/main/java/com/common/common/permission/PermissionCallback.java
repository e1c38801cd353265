/*
 * Supplies one runtime permission request and receives its result.
 */
package com.common.common.permission;

/**
 * 运行时权限申请的参数与结果
 */
public interface PermissionCallback {
    int getRequestCode();

    String[] getPermissions();

    void onPermissionsGranted();

    void onPermissionsDenied();
}
