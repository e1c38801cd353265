package com.lorlatra.common.tasks;

import com.lorlatra.common.tasker.fee;
import com.weltaria.ad.PayManagerTemplate;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.Lpnk;

/**
 * @ClassName PayManagerTask
 */
public class PayManagerTask extends fee {

    private static boolean isAlreadyInitSDK = false;//是否已经初始化SDK
    private static boolean isDelayInitSDK = false;//是否延迟初始化SDK

    @Override
    public void run() {
        boolean needDelay = Lpnk.fee();// 是否需要延迟等待初始化SDK
        boolean isPrivacAgreed = com.weltaria.common.xK.ZNDLR.fee();// 是否已经同意隐私协议
        // The static flags carry state across runs. When delaying without consent, the first run
        // calls only initInApplication. The next run calls only initAfterPrivac and does not
        // recheck consent.
        if(!isAlreadyInitSDK) {
            if (!needDelay) {
                PayManagerTemplate.getInstance().initInApplication(UserApp.curApp());
                PayManagerTemplate.getInstance().initAfterPrivac(UserApp.curApp());
                isAlreadyInitSDK = true;
            } else {
                if (!isDelayInitSDK) {
                    PayManagerTemplate.getInstance().initInApplication(UserApp.curApp());
                    if(isPrivacAgreed) {
                        PayManagerTemplate.getInstance().initAfterPrivac(UserApp.curApp());
                        isAlreadyInitSDK = true;
                    }else{
                        isDelayInitSDK = true;
                    }
                } else{
                    PayManagerTemplate.getInstance().initAfterPrivac(UserApp.curApp());
                    isAlreadyInitSDK = true;
                }
            }
        }
    }

}
