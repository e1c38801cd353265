package com.weltaria.common.managers;

/**
 * Result of the privacy dialog: 0 refused, -1 agreed earlier and still in frequency control,
 * 11 the dialog was quit, any other code agreed.
 */
public interface PrivacyDelegate {
    void onComplete(int code, String msg);
}
