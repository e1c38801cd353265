/*
 * Declares in-app upgrade: an enabled flag, start-up, and a check answered through
 * IInAppUpgradeCallback.
 */
package com.common.route.upgrade;

import android.content.Context;

public interface InAppUpgradeProvider {
    boolean isEnable();

    void init(Context context);

    void checkUpgradeInfo(IInAppUpgradeCallback callback);
}
