/* Stand-in for the Maticoo ads SDK, com.maticoo.sdk: only the members the project calls. */
package com.maticoo.sdk.ad.banner;

import android.view.View;

import com.maticoo.sdk.ad.utils.error.Error;

public interface BannerAdListener {
    void onBannerAdReady(String placementId, View adView);

    void onBannerAdFailed(String placementId, Error error);

    void onBannerAdShow(String placementId);

    void onBannerAdShowFailed(String placementId, Error error);

    void onBannerAdClicked(String placementId);

    void onBannerAdClosed(String placementId);
}
