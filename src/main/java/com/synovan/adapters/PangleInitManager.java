/*
 * Sets up the Pangle SDK through one shared manager and turns consent and age state into the SDK
 * config. initPlatforSDK builds a PAGConfig in buildConfig and hands it to PAGSdk.init.
 * buildConfig adds GDPR consent first, then the child-directed flag, then optional user data. Both
 * init outcomes are posted to the main looper before they reach the inherited OnInitSuccess or
 * OnInitFaile handlers. userData is read only when the config is built, so setUserData must run
 * before initialization to have any effect.
 */
package com.synovan.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

import com.jh.utils.AgeRestrictionUtil;
import com.jh.utils.LogUtil;
import com.jh.utils.UmpDialogUtil;

public class PangleInitManager extends BaseInitManager {
    static PangleInitManager instance;
    /**
     * Empty means no user data is sent; see the isEmpty check in buildConfig.
     */
    private String userData = "";

    private PangleInitManager() {
        TAG = "TTInitManager ";
    }

    /**
     * Creates the shared instance on first use; the second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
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

    @Override
    public void initPlatforSDK(Context activity) {
        // FIRSTID is passed as the app id of the config built for this init.
        PAGSdk.init(activity, buildConfig(activity, FIRSTID), new PAGSdk.PAGInitCallback() {
            @Override
            public void success() {
                // Posting to the main looper makes the inherited success and failure handlers run
                // on the main thread, whatever thread the SDK calls back on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        OnInitSuccess("");
                    }
                });
            }

            @Override
            public void fail(final int code, final String msg) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Code and message are joined with no separator, e.g. code 4000 with "init
                        // error" gives "4000init error".
                        initErrorMsg = code + msg;
                        OnInitFaile(code + msg);
                    }
                });
            }
        });
    }

    private PAGConfig buildConfig(Context context, String appId) {
        PAGConfig.Builder builder = new PAGConfig.Builder().appId(appId).supportMultiProcess(false);
        boolean locationEea = UmpDialogUtil.getInstance().isLocationEea(context);
        boolean isAllowPersonalAds = UmpDialogUtil.getInstance().isAllowPersonalAds(context);
        LogUtil.LogDByDebug("Pangle Adapter 初始化 GDPR是否位于欧盟：" + locationEea + " GDPR是否同意个性化广告：" + isAllowPersonalAds);
        // Outside the EEA no GDPR consent value is set on the builder at all.
        if (locationEea) {
            if (isAllowPersonalAds) {
                //consent 0:personalized
                builder.setGDPRConsent(0);
            } else {
                //1 non_personalized
                builder.setGDPRConsent(1);
            }
        }

        builder = updatePrivacyStates(builder);

        // Set only when non-empty, so an empty string leaves user data unset on the builder.
        if (!TextUtils.isEmpty(userData)) {
            builder.setUserData(userData);
        }

        PAGConfig initConfig = builder.build();

        return initConfig;
    }

    public PAGConfig.Builder updatePrivacyStates(PAGConfig.Builder configBuilder) {
        // When the age cannot be determined, the builder is returned unchanged and no
        // child-directed flag is sent.
        if (AgeRestrictionUtil.canReturnAge()) {
            return setChildDirected(AgeRestrictionUtil.isAgeRestrictedUser(), configBuilder);
        }
        return configBuilder;
    }

    public PAGConfig.Builder setChildDirected(boolean isChild, PAGConfig.Builder configBuilder) {
        configBuilder.setChildDirected(isChild ? 1 : 0);
        return configBuilder;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

}
