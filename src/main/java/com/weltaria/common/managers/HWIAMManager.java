package com.weltaria.common.managers;

import com.huawei.agconnect.appmessaging.AGConnectAppMessaging;

/**
 * The project's wrapper over Huawei AppGallery In-App Messaging: its start lets the SDK fetch and
 * show the messages.
 */
public class HWIAMManager {

    public void initSDK() {
        AGConnectAppMessaging.getInstance().setFetchMessageEnable(true);
        AGConnectAppMessaging.getInstance().setDisplayEnable(true);
    }
}
