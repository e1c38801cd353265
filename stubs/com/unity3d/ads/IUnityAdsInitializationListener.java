/* Stand-in for the Unity Ads SDK, com.unity3d.ads and com.unity3d.services.banners: only the members the project calls. */
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
