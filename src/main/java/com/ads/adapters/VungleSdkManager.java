/*
 * Singleton that starts the Vungle SDK and sends privacy flags to it. Start-up reports success or
 * the SDK's error message through BaseInitManager. updatePrivacyStates overrides a superclass hook
 * and reads the user's state from the UMP helper and the age-restriction helper.
 */
package com.ads.adapters;

import android.content.Context;

import com.common.common.UserAppHelper;
import com.jh.utils.AgeRestrictionUtil;
import com.jh.utils.LogUtil;
import com.jh.utils.UmpDialogUtil;
import com.synovan.adapters.BaseInitManager;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.VunglePrivacySettings;

/**
 * Starts the Vungle SDK with the app id (the first part of the ids).
 */
public class VungleSdkManager extends BaseInitManager {
    private static VungleSdkManager instance;

    private VungleSdkManager() {
        TAG = "VungleSdkManager";
    }

    public static synchronized VungleSdkManager getInstance() {
        if (instance == null) {
            instance = new VungleSdkManager();
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        // The application context is passed so the SDK keeps no reference to an activity; the
        // result arrives later in the listener.
        VungleAds.init(context.getApplicationContext(), FIRSTID, new InitializationListener() {
            @Override
            public void onSuccess() {
                OnInitSuccess("");
            }

            @Override
            public void onError(VungleError error) {
                OnInitFaile(error.getErrorMessage());
            }
        });
    }

    /** The user's GDPR answer (where the user is in the EEA) and the child flag, to the SDK. */
    @Override
    public void updatePrivacyStates() {
        Context context = UserAppHelper.getApplication();
        boolean inEea = UmpDialogUtil.getInstance().isLocationEea(context);
        boolean personalAds = UmpDialogUtil.getInstance().isAllowPersonalAds(context);
        // Outside the EEA no GDPR status is set here; inside it, the consent message passed is an
        // empty string.
        if (inEea) {
            VunglePrivacySettings.setGDPRStatus(personalAds, "");
        }
        boolean child = AgeRestrictionUtil.isAgeRestrictedUser();
        // The child flag is sent in every case, inside or outside the EEA.
        VunglePrivacySettings.setCOPPAStatus(child);
        // Example for an EEA user who declined: "VungleSdkManager privacy states: gdpr consent
        // false, child false".
        LogUtil.LogDByDebug(TAG + " privacy states: " + (inEea ? "gdpr consent " + personalAds + ", " : "") + "child " + child);
    }
}
