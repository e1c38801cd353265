// Stand-in for the project's wrapper over Google's UMP (User Messaging Platform) consent SDK,
// which can't be had here. The consent "form" is a plain dialog, shown only where the device's
// country is in the EEA (or unknown); the answer is kept in the app's preferences.
package consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;
import com.weltaria.game.R;

import java.util.Arrays;
import java.util.List;

public class GdprManager {

    private static final GdprManager instance = new GdprManager();
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH");
    private UmpResultListener umpResultListener;

    public static GdprManager getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }

    public boolean locationInEeaOrUnknown(Context context) {
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        return country.isEmpty() || EEA.contains(country);
    }

    public boolean isAllowShowPersonalAds(Context context) {
        return !locationInEeaOrUnknown(context) || prefs(context).getBoolean("consent", false);
    }

    /** TCF is in use when a TCF consent string has been stored (none is, by this stand-in's form). */
    public boolean isTcfEnabled() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(
                com.common.common.UserAppHelper.getApplication()).contains("IABTCF_TCString");
    }

    public boolean isInEea() {
        return locationInEeaOrUnknown(com.common.common.UserAppHelper.getApplication());
    }

    public boolean hasConsentForDataUsage(Context context) {
        return prefs(context).getBoolean("consent", false);
    }

    public boolean hasConsentForAdsPersonalization(Context context) {
        return prefs(context).getBoolean("consent", false);
    }

    public void setUmpResultListener(UmpResultListener listener) {
        umpResultListener = listener;
    }

    public void showGDPRInLauncher(Context context, NewGDPRDelegate delegate) {
        showGDPRInApp(context, 0, "launcher", delegate);
    }

    /** Results as the callers read them: 1 not in the EEA, 2 consented, 3 refused. */
    public void showGDPRInApp(final Context context, final int fromPage, String source, final NewGDPRDelegate delegate) {
        if (!locationInEeaOrUnknown(context)) {
            finish(fromPage, 1, "not in EEA", delegate);
            return;
        }
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean consent = which == DialogInterface.BUTTON_POSITIVE;
                prefs(context).edit().putBoolean("consent", consent).apply();
                finish(fromPage, consent ? 2 : 3, source, delegate);
            }
        };
        new AlertDialog.Builder(context).setTitle(R.string.gdpr_title).setMessage(R.string.gdpr_message)
                .setCancelable(false)
                .setPositiveButton(R.string.gdpr_consent, answer)
                .setNegativeButton(R.string.gdpr_refuse, answer).show();
    }

    private void finish(int action, int result, String msg, NewGDPRDelegate delegate) {
        if (umpResultListener != null) {
            umpResultListener.onResult(result);
        }
        if (delegate != null) {
            delegate.onComplete(action, result, msg);
        }
    }
}
