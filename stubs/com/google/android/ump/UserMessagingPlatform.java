// Stand-in for UMP's entry point (see ConsentInformation). The consent form is a plain dialog of
// the app's consent message; its answer is stored in IABTCF_PurposeConsents, one digit for each of
// the 11 TCF purposes: all 1 for consent, all 0 for a refusal. No TC string is made (the dialog
// asks no vendor), so IABTCF_TCString stays unset.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.weltaria.game.R;

public class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    /** Shows the form where consent is required and not yet given; else dismisses at once. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (getConsentInformation(activity).getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            showPrivacyOptionsForm(activity, listener);
        } else {
            listener.onConsentFormDismissed(null);
        }
    }

    public static void showPrivacyOptionsForm(final Activity activity, final ConsentForm.OnConsentFormDismissedListener listener) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String purposes = which == DialogInterface.BUTTON_POSITIVE ? "11111111111" : "00000000000";
                getConsentInformation(activity).prefs.edit().putString("IABTCF_PurposeConsents", purposes).apply();
                listener.onConsentFormDismissed(null);
            }
        };
        new AlertDialog.Builder(activity).setTitle(R.string.gdpr_title).setMessage(R.string.gdpr_message)
                .setCancelable(false)
                .setPositiveButton(R.string.gdpr_consent, answer)
                .setNegativeButton(R.string.gdpr_refuse, answer).show();
    }
}
