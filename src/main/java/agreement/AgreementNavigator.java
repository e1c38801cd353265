/*
 * Both public entries go through `open`. It looks the address up among the app's strings by name
 * and hands it to whatever activity handles ACTION_VIEW.
 */
package agreement;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.common.account.utils.AccountUtil;

/**
 * Opens the app's user agreement and privacy policy (their addresses are the app's strings
 * login_terms_url and login_privacy_url).
 */
public class AgreementNavigator {

    public static void gotoTermsServiceStatic(Activity activity) {
        open(activity, "login_terms_url");
    }

    public static void gotoPrivacyPolicyStatic(Activity activity) {
        open(activity, "login_privacy_url");
    }

    private static void open(Activity activity, String urlName) {
        // A null activity does nothing.
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AccountUtil.getInstance().getStringByName(urlName))));
        } catch (ActivityNotFoundException e) {
            AccountUtil.logAccount("no browser for " + urlName);
        }
    }
}
