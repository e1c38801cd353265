package com.synovan.adapters;

import android.content.Context;

import com.amazon.device.ads.AdRegistration;
import com.common.common.utils.NumberUtils;

/**
 * Starts Amazon Publisher Services with the app key (the first part of the ids), and reads the
 * price of an APS bid from its price point.
 */
public class AmazonAdManager extends BaseInitManager {
    private static AmazonAdManager instance;

    private AmazonAdManager() {
        TAG = "AmazonAdManager ";
    }

    public static synchronized AmazonAdManager getInstance() {
        if (instance == null) {
            instance = new AmazonAdManager();
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        AdRegistration.getInstance(FIRSTID, context.getApplicationContext());
        if (AdRegistration.isInitialized()) {
            OnInitSuccess("");
        } else {
            OnInitFaile("APS not initialized");
        }
    }

    /** The price point carries the bid in thousandths; 0 when it is missing or not a number. */
    public static double getPrice(String pricePoint) {
        return NumberUtils.toDouble(pricePoint, 0.0);
    }
}
