// Stand-in for AppLovin MAX: a rewarded ad unit, one instance per unit id (see FullscreenAd);
// the reward comes after the revenue and before the close.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.impl.FullscreenAd;
import com.applovin.impl.ServedAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        setAdListener(listener);
    }

    public void showAd(Activity activity) {
        show();
    }

    @Override
    protected void onShown(ServedAd shown) {
        if (listener instanceof MaxRewardedAdListener) {
            ((MaxRewardedAdListener) listener).onUserRewarded(shown, new MaxReward() {
            });
        }
    }
}
