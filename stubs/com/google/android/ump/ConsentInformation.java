// Stand-in for Google's UMP (User Messaging Platform) consent SDK, which can't be had here. Whether
// consent is needed is decided from the device's country: in the EEA (with the UK and Switzerland)
// or unknown it is. What it knows it keeps as UMP does, in the IAB TCF keys of the default
// SharedPreferences: IABTCF_gdprApplies (1 or 0, on each update) and, once answered,
// IABTCF_PurposeConsents (see UserMessagingPlatform).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;

public class ConsentInformation {

    public interface ConsentStatus {
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH");
    final SharedPreferences prefs;
    private final boolean inEea;

    ConsentInformation(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        inEea = country.isEmpty() || EEA.contains(country);
    }

    /** The device's country is always at hand here, so the update does not fail. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        prefs.edit().putInt("IABTCF_gdprApplies", inEea ? 1 : 0).apply();
        success.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        if (!inEea) {
            return ConsentStatus.NOT_REQUIRED;
        }
        return prefs.contains("IABTCF_PurposeConsents") ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
    }
}
