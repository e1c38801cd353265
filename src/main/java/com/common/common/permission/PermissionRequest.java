/*
 * Asks an activity for the callback's permissions and then reports the outcome once. The activity
 * must pass its onRequestPermissionsResult into this object, because that is the only way a system
 * answer reaches the callback.
 */
package com.common.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 向 Activity 申请运行时权限；结果由 Activity 的 onRequestPermissionsResult 转交回来
 */
public class PermissionRequest {
    private final Activity activity;
    private final PermissionCallback callback;

    public PermissionRequest(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void request() {
        // Only permissions that are not yet granted are requested, so the system dialog lists just
        // those.
        List<String> missing = new ArrayList<>();
        for (String permission : callback.getPermissions()) {
            if (!PermissionUtil.hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // When nothing is missing, the callback is told at once and no dialog is shown.
            callback.onPermissionsGranted();
        } else {
            activity.requestPermissions(missing.toArray(new String[0]), callback.getRequestCode());
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results meant for other requests on the same activity are ignored.
        if (requestCode != callback.getRequestCode()) {
            return;
        }
        // An empty result means the request was interrupted, so it counts as denied.
        if (grantResults.length == 0) {
            callback.onPermissionsDenied();
            return;
        }
        for (int result : grantResults) {
            // One refusal is enough to deny the whole request; only the permissions that were
            // missing are checked here.
            if (result != PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionsDenied();
                return;
            }
        }
        callback.onPermissionsGranted();
    }
}
