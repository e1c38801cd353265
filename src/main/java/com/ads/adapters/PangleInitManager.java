/*
 * Singleton that initializes the Pangle SDK (PAGSdk) and fetches its bidding tokens.
 * initPlatforSDK builds a PAGConfig from the base class's FIRSTID together with GDPR, age and
 * optional user-data/ADX settings. It then posts the init result back to the main thread into the
 * base class's success or failure handlers. setUserData and setAdxId affect only configs built
 * after they are called.
 */
package com.ads.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.api.bidding.PAGBiddingRequest;
import com.bytedance.sdk.openadsdk.api.init.PAGBidCallback;
import com.bytedance.sdk.openadsdk.api.init.PAGBidError;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.common.common.UserApp;
import com.jh.utils.AgeRestrictionUtil;
import com.jh.utils.GdprCustomManager;
import com.jh.utils.LogUtil;
import com.jh.utils.UmpDialogUtil;

public class PangleInitManager extends BaseInitManager {
    /**
     * Created lazily by getInstance under a class lock.
     */
    static PangleInitManager instance;
    private int[] PROHIBITED_ADZ_PLAT_ID = new int[]{
            5,
    };
    private String userData = "";
    private String adxId = "";
    public static PangleInitManager getInstance() {
        if (instance == null) {
            synchronized (PangleInitManager.class) {
                if (instance == null) {
                    instance = new PangleInitManager();
                }
            }
        }
        return instance;
    }

    /**
     * TAG is a field of the base class and is renamed here for its log output.
     */
    private PangleInitManager() {
        TAG = "TTInitManager ";
    }

    @Override
    public void initPlatforSDK(Context context) {
        // Both outcomes are posted to the main looper before the base class is told. On failure,
        // the code and message are joined without a separator, so code 1 and "timeout" give
        // "1timeout".
        PAGSdk.init(context, buildConfig(context, FIRSTID), new PAGSdk.PAGInitCallback() {
            @Override
            public void success() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        OnInitSuccess("");
                    }
                });
            }

            @Override
            public void fail(int code, String msg) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        initErrorMsg = code + msg;
                        OnInitFaile(code + msg);
                    }
                });
            }
        });

    }

    /**
     * Consent is touched only when isExecuteStableGDPR is true and the user is in the EEA: allowed
     * personal ads give 0, otherwise 1. Outside the EEA, no consent value is set. isGDPRAllow only
     * feeds the log line.
     */
    private PAGConfig buildConfig(Context context, String appId) {
        PAGConfig.Builder builder = new PAGConfig.Builder().appId(appId).supportMultiProcess(false);
        boolean isGDPRAllow = true;
        if (isExecuteStableGDPR(context)) {
            //是否位于欧盟地区
            //是否同意GDPR
            boolean isGDPRAbroad = UmpDialogUtil.getInstance().isLocationEea(context);
            boolean isAllowPersonalAds = UmpDialogUtil.getInstance().isAllowPersonalAds(context);
            LogUtil.LogDByDebug("Pangle Adapter 初始化 GDPR是否位于欧盟：" + isGDPRAbroad + " GDPR是否同意个性化广告：" + isAllowPersonalAds);
            isGDPRAllow = !isGDPRAbroad || isAllowPersonalAds;
            if (isGDPRAbroad) {
                builder.setGDPRConsent(isAllowPersonalAds ? 0 : 1);
            }
        }
        LogUtil.LogDByDebug(" TTInitManager UmpDialogUtil setHasUserConsent " + isGDPRAllow
                + " getGDPRCustom " + GdprCustomManager.getInstance().getGDPRCustom()
                + " isLocationEea " + UmpDialogUtil.getInstance().isLocationEea(context));

        builder = updatePrivacyStates(builder);
        if (!TextUtils.isEmpty(userData)) {
            builder.setUserData(userData);
        }
        if (!TextUtils.isEmpty(adxId)) {
            builder.setAdxId(adxId);
        }
        return builder.build();
    }

    /**
     * Returns the builder unchanged whatever child is, so age restriction currently leaves the
     * config as it is.
     */
    public PAGConfig.Builder setChildDirected(boolean child, PAGConfig.Builder builder) {
        return builder;
    }

    /**
     * The age check is used only when AgeRestrictionUtil can report an age; otherwise the builder
     * passes through untouched.
     */
    public PAGConfig.Builder updatePrivacyStates(PAGConfig.Builder builder) {
        if (AgeRestrictionUtil.canReturnAge()) {
            return setChildDirected(AgeRestrictionUtil.isAgeRestrictedUser(), builder);
        }
        return builder;
    }

    @Override
    public int[] getProhibitedAdzPlatId() {
        return PROHIBITED_ADZ_PLAT_ID;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public void setAdxId(String adxId) {
        this.adxId = adxId;
    }

    /**
     * Uses the current application context and a fixed ADX id on the request, independent of the
     * adxId field. A null listener silently discards the result.
     */
    public void getBiddingToken(BidTokenListener l) {
        PAGBiddingRequest request = new PAGBiddingRequest();
        request.setAdxId("998");  //Fixed adxid 998.
        PAGSdk.getBiddingToken(UserApp.curApp(), request, new PAGBidCallback() {
            @Override
            public void onBiddingTokenCollected(String bidResponse) {
                if(l != null){
                    l.onBidtokenSuccess(bidResponse);
                }
            }

            @Override
            public void onBiddingTokenFailed(PAGBidError pagBidError) {
                if(l != null){
                    l.onBidtokenFail(pagBidError.getMessage());
                }
            }
        });
    }

    /**
     * Receives either the token string or the SDK error message from getBiddingToken.
     */
    public interface BidTokenListener{
        void onBidtokenSuccess(String token);

        void onBidtokenFail(String msg);
    }
}
