/*
 * Initializes PayManager in two stages, the application stage and the after-privacy stage,
 * possibly over several runs. Two static flags keep this state for the whole process, so once both
 * stages are done, later runs do nothing. When LaunchSwitches.delayInitUntilPrivacy() is false,
 * both stages run together on the first call.
 */
package com.lorlatra.common.tasks;

import com.lorlatra.common.tasker.LaunchTask;
import com.weltaria.ad.PayManager;
import com.common.common.UserApp;
import com.weltaria.common.utils.LaunchSwitches;

/**
 * @ClassName PayManagerTask
 */
public class PayManagerTask extends LaunchTask {

    private static boolean isAlreadyInitSDK = false;//是否已经初始化SDK
    private static boolean isDelayInitSDK = false;//是否延迟初始化SDK

    @Override
    public void run() {
        boolean needDelay = LaunchSwitches.delayInitUntilPrivacy();// 是否需要延迟等待初始化SDK
        boolean isPrivacAgreed = app.privacy.PrivacyChecker.isAllowed();// 是否已经同意隐私协议
        if(!isAlreadyInitSDK) {
            if (!needDelay) {
                PayManager.getInstance().initInApplication(UserApp.curApp());
                PayManager.getInstance().initAfterPrivac(UserApp.curApp());
                isAlreadyInitSDK = true;
            } else {
                // With the privacy delay on, a first run without consent only calls
                // initInApplication and marks the delay. The next run calls initAfterPrivac
                // without rechecking consent and sets isAlreadyInitSDK. A third run does nothing.
                if (!isDelayInitSDK) {
                    PayManager.getInstance().initInApplication(UserApp.curApp());
                    if(isPrivacAgreed) {
                        PayManager.getInstance().initAfterPrivac(UserApp.curApp());
                        isAlreadyInitSDK = true;
                    }else{
                        isDelayInitSDK = true;
                    }
                } else{
                    PayManager.getInstance().initAfterPrivac(UserApp.curApp());
                    isAlreadyInitSDK = true;
                }
            }
        }
    }

}
