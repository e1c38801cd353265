/* Stand-in for the Unity Ads SDK, com.unity3d.ads and com.unity3d.services.banners: only the members the project calls. */
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public final String errorMessage;

    public BannerErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
