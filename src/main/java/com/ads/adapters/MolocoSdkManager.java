/*
 * Lazily created singleton that starts Moloco with FIRSTID and the MediationInfo given through
 * setMediationInfo, and reports the result through BaseInitManager's OnInitSuccess or OnInitFaile.
 */
package com.ads.adapters;

import android.content.Context;

import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoInitParams;
import com.moloco.sdk.publisher.MolocoInitStatus;
import com.moloco.sdk.publisher.MolocoInitializationListener;
import com.synovan.adapters.BaseInitManager;

/**
 * Starts the Moloco SDK with the app key (the first part of the ids) and the mediation info the
 * adapters hand over before the start.
 */
public class MolocoSdkManager extends BaseInitManager {
    private static MolocoSdkManager instance;
    /**
     * Should be set before initPlatforSDK runs; it is read only when the init params are built, so
     * a later set does not reach the SDK.
     */
    private MediationInfo mediationInfo;

    private MolocoSdkManager() {
        TAG = "MolocoSdkManager";
    }

    public static synchronized MolocoSdkManager getInstance() {
        if (instance == null) {
            instance = new MolocoSdkManager();
        }
        return instance;
    }

    public void setMediationInfo(MediationInfo mediationInfo) {
        this.mediationInfo = mediationInfo;
    }

    @Override
    public void initPlatforSDK(Context context) {
        // The application context is passed, so the SDK keeps no reference to an activity.
        Moloco.initialize(new MolocoInitParams(context.getApplicationContext(), FIRSTID, mediationInfo), new MolocoInitializationListener() {
            @Override
            public void onMolocoInitializationStatus(MolocoInitStatus status) {
                // Any status other than SUCCESS counts as a failure and passes its description on.
                if (status.getInitialization() == MolocoInitStatus.Initialization.SUCCESS) {
                    OnInitSuccess("");
                } else {
                    OnInitFaile(status.getDescription());
                }
            }
        });
    }
}
