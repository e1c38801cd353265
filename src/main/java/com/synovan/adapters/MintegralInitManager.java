/*
 * Lazily creates one shared manager that initializes the Mintegral SDK on the main thread and
 * reports the result through the base class callbacks. Before init it applies the EEA consent
 * settings read from UmpDialogUtil. updatePrivacyStates separately pushes the child-directed
 * (COPPA) flag.
 */
package com.synovan.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.Map;

import com.common.common.UserAppHelper;
import com.jh.utils.AgeRestrictionUtil;
import com.jh.utils.LogUtil;
import com.jh.utils.UmpDialogUtil;

public class MintegralInitManager extends BaseInitManager {
    private MBridgeSDK mBridgeSDK;
    private static MintegralInitManager instance;

    private MintegralInitManager() {
        TAG = "MintegralInitManager ";
        // The SDK handle is fetched once here, and setBridgeSDK can replace it later.
        mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK();
    }

    /**
     * The null check is repeated inside the lock so that two threads racing past the first check
     * still create only one instance.
     */
    public static MintegralInitManager getInstance() {
        if (instance == null) {
            synchronized (MintegralInitManager.class) {
                if (instance == null) {
                    instance = new MintegralInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(final Context ctx) {
        // On the main thread init runs at once. On any other thread it is posted to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            initMtgSDK(ctx);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initMtgSDK(ctx);
                }
            });
        }
    }

    private void initMtgSDK(Context ctx) {
        boolean isInEea = UmpDialogUtil.getInstance().isLocationEea(ctx);
        boolean allowPersonal = UmpDialogUtil.getInstance().isAllowPersonalAds(ctx);
        // Consent is set only for EEA users: 1 when personal ads are allowed, 0 otherwise. Outside
        // the EEA nothing is set.
        if (isInEea) {
            if (allowPersonal) {
                mBridgeSDK.setUserPrivateInfoType(ctx, "authority_all_info", 1);
                mBridgeSDK.setConsentStatus(ctx, 1);
            } else {
                mBridgeSDK.setUserPrivateInfoType(ctx, "authority_all_info", 0);
                mBridgeSDK.setConsentStatus(ctx, 0);
            }
        }
        Map<String, String> sdkMap = mBridgeSDK.getMBConfigurationMap(FIRSTID, SECONDID);
        mBridgeSDK.init(sdkMap, ctx, new SDKInitStatusListener() {
            @Override
            public void onInitFail(String errorMsg) {
                // The error text is stored in initErrorMsg before OnInitFaile is called.
                initErrorMsg = errorMsg;
                OnInitFaile(errorMsg);
            }

            @Override
            public void onInitSuccess() {
                OnInitSuccess("");
            }
        });
    }

    @Override
    public void updatePrivacyStates() {
        // Uses the application context and the current age-restriction result rather than a
        // caller's context.
        setChildDirected(AgeRestrictionUtil.isAgeRestrictedUser(), UserAppHelper.getApplication());
        LogUtil.LogDByDebug(TAG + "privacy states: child " + AgeRestrictionUtil.isAgeRestrictedUser());
    }

    public void setChildDirected(boolean isChild, Context ctx) {
        if (ctx != null) {
            // This goes through the factory's SDK instance, not the mBridgeSDK field. A null
            // context skips the call.
            MBridgeSDKFactory.getMBridgeSDK().setCoppaStatus(ctx, isChild);
        }
    }

    public void setBridgeSDK(MBridgeSDK mBridgeSDK) {
        this.mBridgeSDK = mBridgeSDK;
    }
}
