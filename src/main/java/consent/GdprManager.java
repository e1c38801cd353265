package consent;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.common.common.UserAppHelper;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The project's wrapper over Google's UMP (User Messaging Platform) consent SDK: where UMP asks
 * for consent (the EEA, or an unknown place), and the user's answer, read from the IAB TCF keys that UMP
 * keeps in the default preferences (purpose 1 for data use, purposes 3 and 4 for personalised ads).
 */
public class GdprManager {

    private static final GdprManager instance = new GdprManager();
    private UmpResultListener umpResultListener;

    public static GdprManager getInstance() {
        return instance;
    }

    private static boolean purposeConsent(Context context, int purpose) {
        String consents = PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PurposeConsents", "");
        return consents.length() >= purpose && consents.charAt(purpose - 1) == '1';
    }

    public boolean locationInEeaOrUnknown(Context context) {
        return UserMessagingPlatform.getConsentInformation(context).getConsentStatus()
                != ConsentInformation.ConsentStatus.NOT_REQUIRED;
    }

    public boolean isAllowShowPersonalAds(Context context) {
        return !locationInEeaOrUnknown(context) || hasConsentForAdsPersonalization(context);
    }

    /** TCF is in use when UMP has stored a TCF consent string. */
    public boolean isTcfEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(UserAppHelper.getApplication()).contains("IABTCF_TCString");
    }

    public boolean isInEea() {
        return locationInEeaOrUnknown(UserAppHelper.getApplication());
    }

    public boolean hasConsentForDataUsage(Context context) {
        return purposeConsent(context, 1);
    }

    public boolean hasConsentForAdsPersonalization(Context context) {
        return purposeConsent(context, 3) && purposeConsent(context, 4);
    }

    public void setUmpResultListener(UmpResultListener listener) {
        umpResultListener = listener;
    }

    /** At launch the form shows only while consent is required and not yet given. */
    public void showGDPRInLauncher(Context context, NewGDPRDelegate delegate) {
        request(context, 0, "launcher", false, delegate);
    }

    /** Results as the callers read them: 0 failed, 1 not in the EEA, 2 consented, 3 refused. */
    public void showGDPRInApp(Context context, int fromPage, String source, NewGDPRDelegate delegate) {
        request(context, fromPage, source, true, delegate);
    }

    private void request(Context context, final int fromPage, final String source, final boolean always, final NewGDPRDelegate delegate) {
        final Activity activity = (Activity) context;
        final ConsentInformation info = UserMessagingPlatform.getConsentInformation(activity);
        info.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(), () -> {
            if (info.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                finish(fromPage, 1, "not in EEA", delegate);
                return;
            }
            ConsentForm.OnConsentFormDismissedListener dismissed = error -> {
                if (error != null) {
                    finish(fromPage, 0, error.getMessage(), delegate);
                } else {
                    finish(fromPage, hasConsentForDataUsage(activity) ? 2 : 3, source, delegate);
                }
            };
            if (always) {
                UserMessagingPlatform.showPrivacyOptionsForm(activity, dismissed);
            } else {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, dismissed);
            }
        }, error -> finish(fromPage, 0, error.getMessage(), delegate));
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
