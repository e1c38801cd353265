/*
 * A single shared manager that initializes the Unity Ads SDK and sets its privacy metadata.
 * initPlatforSDK writes GDPR consent for EEA users and then initializes with FIRSTID. It reports
 * success or failure through the base manager and keeps the failure details for getError and
 * getMessage. updatePrivacyStates writes the child-directed flag from the age check.
 */
package com.synovan.adapters;

import android.content.Context;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import com.common.common.UserAppHelper;
import com.jh.utils.AgeRestrictionUtil;
import com.jh.utils.LogUtil;
import com.jh.utils.UmpDialogUtil;

public class UnityInitManager extends BaseInitManager{

    private static final String CHILD_DIRECTED_DATA_KEY = "user.nonbehavioral";

    private UnityInitManager() {
        TAG ="UnityInitManager ";
    }
    public static UnityInitManager instance;
    /**
     * Double-checked creation, so concurrent first callers share one instance.
     */
    public static UnityInitManager getInstance() {
        if (instance == null) {
            synchronized (UnityInitManager.class) {
                if (instance == null) {
                    instance = new UnityInitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null until an init failure; it is set together with mMessage.
     */
    private UnityAds.UnityAdsInitializationError mError = null;
    public UnityAds.UnityAdsInitializationError getError() {
        return mError;
    }
    private String mMessage;
    public String getMessage() {
        return mMessage;
    }

    @Override
    public void initPlatforSDK(Context context) {
        //Unity eea 受限地区需要设置
        boolean isLocationEea = UmpDialogUtil.getInstance().isLocationEea(context);
        boolean isAllowPersonalAds = UmpDialogUtil.getInstance().isAllowPersonalAds(context);
        // Consent metadata is written only for EEA users, before initialize is called; outside the
        // EEA nothing is set.
        if (isLocationEea) {
            MetaData metaData = new MetaData(context);
            if (isAllowPersonalAds) {
                metaData.set("gdpr.consent", true);
            } else {
                metaData.set("gdpr.consent", false);
            }
            metaData.commit();
        }
        UnityAds.initialize(context, FIRSTID, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
               OnInitSuccess("");
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                initErrorMsg = message;
                mError = error;
                mMessage = message;
                OnInitFaile(message);
            }
        });
    }

    /**
     * Writes the non-behavioral flag; with a null context nothing is written.
     */
    public void setChildDirected(boolean cd, Context context) {
        if(context != null) {
            MetaData metaData = new MetaData(context);
            metaData.set(CHILD_DIRECTED_DATA_KEY, cd);
            metaData.commit();
        }
    }

    @Override
    public void updatePrivacyStates() {
        setChildDirected(AgeRestrictionUtil.isAgeRestrictedUser(), UserAppHelper.getApplication());
        LogUtil.LogDByDebug(TAG + "privacy states: child " + AgeRestrictionUtil.isAgeRestrictedUser());
    }

}
