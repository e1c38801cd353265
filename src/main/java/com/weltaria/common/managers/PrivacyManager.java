/*
 * Reads the stored agreement first. When it is present, the delegate is answered at once, and the
 * time elapsed since the stored control start decides between -1 and 1. Otherwise a dialog is
 * shown, each button reports to the delegate, and only agreeing is persisted.
 * resetPermissionFrequencyControlStartTime writes the current time as that control start.
 */
package com.weltaria.common.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.common.common.utils.SharedPreferencesUtil;
import com.weltaria.game.R;

/**
 * The privacy dialog: agree or refuse. The agreement is stored, so it is asked once; after a
 * refused permission request the next start within FREQUENCY_CONTROL_MS answers -1 (agreed, in
 * frequency control) so that the permissions are not asked again so soon.
 */
public class PrivacyManager {

    public static final String KEY_AGREED = "privacy_agreed";
    private static final String KEY_PERMISSION_CONTROL_START = "privacy_permission_control_start";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, which is one day.
     */
    private static final long FREQUENCY_CONTROL_MS = 24 * 60 * 60 * 1000L;

    public void showPrivacy(final Activity act, final PrivacyDelegate delegate) {
        final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        if (prefs.getBoolean(act, KEY_AGREED, false)) {
            long start = prefs.getLong(act, KEY_PERMISSION_CONTROL_START, 0L);
            // If the control start was never reset, start is 0, so the difference is the whole
            // current time and the answer is 1. If it was reset an hour ago, 3,600,000 <
            // 86,400,000 and the answer is -1.
            boolean inControl = System.currentTimeMillis() - start < FREQUENCY_CONTROL_MS;
            delegate.onComplete(inControl ? -1 : 1, "agreed before");
            return;
        }
        // Not cancelable, so the delegate is reached only through one of the two buttons.
        new AlertDialog.Builder(act)
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_message)
                .setCancelable(false)
                .setPositiveButton(R.string.privacy_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.setBoolean(act, KEY_AGREED, true);
                        delegate.onComplete(1, "agree");
                    }
                })
                .setNegativeButton(R.string.privacy_refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is stored on refusal, so the dialog shows again on the next
                        // call.
                        delegate.onComplete(0, "refuse");
                    }
                })
                .show();
    }

    public void resetPermissionFrequencyControlStartTime() {
        SharedPreferencesUtil.getInstance().setLong(com.common.common.UserAppHelper.getApplication(),
                KEY_PERMISSION_CONTROL_START, System.currentTimeMillis());
    }
}
