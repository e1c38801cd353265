/*
 * Initializes the Sentry SDK through SentryManager with the SentryDsn constant. It does this at
 * once, or, when the privacy delay is on, once privacy consent is given or on a later run. Two
 * static flags keep this state for the process, and only run calls initSentry, so the SDK is
 * initialized at most once.
 */
package com.lorlatra.common.tasks;

import com.lorlatra.common.tasker.LaunchTask;
import com.common.common.ReflectConstants;
import com.common.common.ConfigCenter;
import com.common.common.UserApp;
import router.ProviderRouter;
import com.weltaria.common.managers.SentryManager;
import com.weltaria.common.utils.LaunchSwitches;
import com.common.common.utils.NumberUtils;

/**
 * 初始化Sentry统计SDK.
 */
public class SentryInitTask extends LaunchTask {

    private static boolean isAlreadyInitSDK = false;//是否已经初始化SDK
    private static boolean isDelayInitSDK = false;//是否延迟初始化SDK

    @Override
    public void run() {
        boolean needDelay = LaunchSwitches.delayInitUntilPrivacy();// 是否需要延迟等待初始化Sentry sdk
        if(!isAlreadyInitSDK) {
            if (needDelay) {
                // This is evaluated before the flag check, so every delayed run calls
                // canInitStatisticEarlier and may repeat the early prepare. For example, a first
                // run without consent only sets isDelayInitSDK, and the second run initializes
                // regardless of consent.
                boolean prepare = canInitStatisticEarlier();
                if (isDelayInitSDK || prepare) {// 初始化sdk
                    initSentry();
                    isAlreadyInitSDK = true;
                    isDelayInitSDK = true;
                } else {
                    isDelayInitSDK = true;//仅标记为延迟初始化
                }
            }else{
                // 初始化sdk
                initSentry();
                isAlreadyInitSDK = true;
            }
        }
    }

    private void initSentry(){
        String sentryDsn = ReflectConstants.getStringConstant("SentryDsn", null);
        ProviderRouter.getInstance().getProvider(SentryManager.class).init(UserApp.curApp(), sentryDsn);
    }

    private boolean canInitStatisticEarlier(){
        // 在线参数 initStatisticsSDKSite 非0时先执行一次准备调用
        if(NumberUtils.toInt(ConfigCenter.getOnlineConfigParams("initStatisticsSDKSite"), 0) != 0) {
            com.weltaria.common.xK.EarlyStatistics.prepare();
        }
        return app.privacy.PrivacyChecker.isAllowed();
    }

}
