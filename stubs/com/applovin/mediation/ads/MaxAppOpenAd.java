// Stand-in for AppLovin MAX: an app-open ad unit (see FullscreenAd for what it does).
package com.applovin.mediation.ads;

import com.applovin.impl.FullscreenAd;
import com.applovin.mediation.MaxAdListener;

public class MaxAppOpenAd extends FullscreenAd {
    public MaxAppOpenAd(String adUnitId) {
        super(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        setAdListener(listener);
    }

    public void showAd() {
        show();
    }
}
