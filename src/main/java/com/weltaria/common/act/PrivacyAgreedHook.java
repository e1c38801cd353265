package com.weltaria.common.act;

import com.common.common.utils.DevLog;

/**
 * Called by PrivacyV2Task when the user agrees to the privacy policy.
 */
public class PrivacyAgreedHook {
    public static void onAgreed() {
        DevLog.logDebug("DBT-WelcomeAct", "privacy agreed on the v2 page");
    }
}
