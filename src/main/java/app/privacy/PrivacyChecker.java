package app.privacy;

import com.common.common.UserAppHelper;
import com.common.common.utils.SharedPreferencesUtil;
import com.weltaria.common.managers.PrivacyManager;

/**
 * Whether the user has agreed to the privacy policy (stored by the privacy dialog).
 */
public class PrivacyChecker {
    public static boolean isAllowed() {
        return SharedPreferencesUtil.getInstance().getBoolean(UserAppHelper.getApplication(), PrivacyManager.KEY_AGREED, false);
    }
}
