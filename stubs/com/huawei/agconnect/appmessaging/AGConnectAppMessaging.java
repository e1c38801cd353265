// Stand-in for Huawei AppGallery Connect App Messaging (not available here): keeps and logs whether
// messages are fetched and shown; there is no message server here, so none comes.
package com.huawei.agconnect.appmessaging;

import android.util.Log;

public class AGConnectAppMessaging {
    private static final AGConnectAppMessaging instance = new AGConnectAppMessaging();
    public boolean fetchMessageEnable;
    public boolean displayEnable;

    public static AGConnectAppMessaging getInstance() {
        return instance;
    }

    public void setFetchMessageEnable(boolean enable) {
        fetchMessageEnable = enable;
        Log.i("AppMessagingStandIn", "fetch messages " + (enable ? "on" : "off"));
    }

    public void setDisplayEnable(boolean enable) {
        displayEnable = enable;
        Log.i("AppMessagingStandIn", "display messages " + (enable ? "on" : "off"));
    }
}
