/*
 * Tells whether the device reports the system feature named in FEATURE_HPE_EXPERIENCE, either for
 * a given context or for the app's launch context.
 */
package app.route;

import android.content.Context;

import com.common.common.UserAppHelper;

public class HpeExperienceHelper {
    public static final String FEATURE_HPE_EXPERIENCE = "com.google.android.play.feature.HPE_EXPERIENCE";
    /**
     * 检查当前设备是否为HPE体验版
     * @param context 上下文
     * @return true 如果是HPE体验版，false 否则
     */
    public static boolean isHpeExperience(Context context) {
        // Short-circuit order matters: a null context or a null package manager yields false
        // before hasSystemFeature is reached, so no NullPointerException is thrown.
        return context != null && context.getPackageManager() != null &&
                context.getPackageManager().hasSystemFeature(FEATURE_HPE_EXPERIENCE);
    }

    /**
     * 检查当前设备是否为HPE体验版
     */
    public static boolean isHpeExperienceCurrent() {
        // If no launch context is available, the result is false rather than an error.
        Context context = UserAppHelper.getInstance().getLaunchContext();

        if (context != null) {
            boolean res = isHpeExperience(context);
            return res;
        }
        return false;
    }
}
