// Stand-in for AppLovin MAX: ad formats; the banner answers its adaptive size (50 dp high on
// widths under 728 dp, 90 dp from there).
package com.applovin.mediation;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat();

    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return getAdaptiveSize(Math.round(dm.widthPixels / dm.density), activity);
    }

    public AppLovinSdkUtils.Size getAdaptiveSize(int widthDp, Context context) {
        return new AppLovinSdkUtils.Size(widthDp, widthDp < 728 ? 50 : 90);
    }
}
