/* Stand-in for the Mintegral (Mbridge) ads SDK, com.mbridge.msdk: only the members the project calls. */
package com.mbridge.msdk.out;

/** A native ad's assets. */
public class Campaign {
    private final String appName, appDesc, adCall, imageUrl;

    public Campaign(String appName, String appDesc, String adCall, String imageUrl) {
        this.appName = appName;
        this.appDesc = appDesc;
        this.adCall = adCall;
        this.imageUrl = imageUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getAdCall() {
        return adCall;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
