// Stand-in for UMP's consent form (see ConsentInformation): only the listener told when the form
// is dismissed, with an error or null.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
