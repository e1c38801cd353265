// Stand-in for Google Play's in-app update library (com.google.android.play:app-update): asks the
// Play Store whether a newer version of this app is listed. The store can't be had here: the
// version it lists is set with publishVersion(); with none listed no update is available.
// The installed version is read from the PackageManager.
package com.google.android.play.core.appupdate;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {

    private static int storeVersionCode;

    /** What the store lists after a new version of the app is published. */
    public static void publishVersion(int versionCode) {
        storeVersionCode = versionCode;
    }

    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        int installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return Task.failed(e);
        }
        int availability = storeVersionCode > installed ? UpdateAvailability.UPDATE_AVAILABLE
                : UpdateAvailability.UPDATE_NOT_AVAILABLE;
        return Task.done(new AppUpdateInfo(availability, Math.max(storeVersionCode, installed)));
    }
}
