/*
 * Checks the app's permissions: whether one is granted, and which dangerous ones it declares but
 * has not yet been given.
 */
package com.common.common.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.common.common.UserAppHelper;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * manifest 中声明、属危险级别且尚未授予的权限
     */
    public static String[] getRequestPermissions() {
        Context context = UserAppHelper.getApplication();
        List<String> result = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        try {
            // If the app's own package cannot be found, an empty array is returned.
            info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            return new String[0];
        }
        // requestedPermissions is null when the manifest declares no permissions.
        if (info.requestedPermissions != null) {
            for (String permission : info.requestedPermissions) {
                try {
                    PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                    // getProtection gives the base protection level, so only dangerous runtime
                    // permissions that are still missing are collected; normal and signature
                    // permissions are left out.
                    if (permissionInfo.getProtection() == PermissionInfo.PROTECTION_DANGEROUS
                            && !hasPermission(context, permission)) {
                        result.add(permission);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // 设备上没有定义的权限（如所属应用未安装）跳过
                }
            }
        }
        return result.toArray(new String[0]);
    }
}
