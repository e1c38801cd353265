package com.ads.adapters;

import android.content.Context;

import com.jh.utils.LogUtil;
import com.lormetix.adn.ads.LormeTixAdError;
import com.lormetix.adn.managers.LormeTixAdSdk;
import com.synovan.adapters.BaseInitManager;

/**
 * The LormeTix ADN manager: starts the LormeTix SDK with the app id (the first part of the ids),
 * and reports the show (10001) and click (10002) of an ad mediated by another network, with its
 * mediation id, slot type, network and price (logged here).
 */
public class AdsReportManager extends BaseInitManager {
    private static AdsReportManager instance;

    private AdsReportManager() {
        TAG = "AdsReportManager";
    }

    public static synchronized AdsReportManager getInstance() {
        if (instance == null) {
            instance = new AdsReportManager();
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        LormeTixAdSdk.getInstance().init(context.getApplicationContext(), FIRSTID, new LormeTixAdSdk.InitCallback() {
            @Override
            public void onSuccess() {
                OnInitSuccess("");
            }

            @Override
            public void onFailure(LormeTixAdError error) {
                OnInitFaile(error.getErrorMsg());
            }
        });
    }

    public void reportAdsEventLormeTix(String uuid, int event, int adzType, String network, double price) {
        LogUtil.LogDByDebug("LormeTix event " + event + " " + uuid + " adzType " + adzType + " " + network + " " + price);
    }
}
