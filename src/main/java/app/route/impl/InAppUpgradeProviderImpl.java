/*
 * Makes the Play update manager lazily and answers the callback asynchronously: 1 when the store
 * reports an update available, 0 otherwise. A failed query also reports 0 through onQuestSuccess,
 * so the caller gets no separate failure signal.
 */
package app.route.impl;

import android.content.Context;

import com.common.common.UserAppHelper;
import com.common.route.upgrade.IInAppUpgradeCallback;
import com.common.route.upgrade.InAppUpgradeProvider;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

/** Google Play in-app update: whether the store lists a newer version than the one installed. */
public class InAppUpgradeProviderImpl implements InAppUpgradeProvider {
    private AppUpdateManager appUpdateManager;

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public void init(Context context) {
        appUpdateManager = AppUpdateManagerFactory.create(context);
    }

    @Override
    public void checkUpgradeInfo(IInAppUpgradeCallback callback) {
        // Lets a check run even when init was never called.
        if (appUpdateManager == null) init(UserAppHelper.getApplication());
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(info -> callback.onQuestSuccess(
                        info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE ? 1 : 0))
                .addOnFailureListener(e -> callback.onQuestSuccess(0));
    }
}
