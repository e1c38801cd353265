/*
 * Each hook accepts a banner listener plus an ad or error and returns without touching either.
 * Callers can therefore invoke them in any order, even with null arguments, and no listener is
 * ever notified.
 */
package gdad;

import com.lormetix.adn.ads.LormeTixAd;
import com.lormetix.adn.ads.LormeTixAdError;
import com.lormetix.adn.ads.banner.BannerAdListener;

/**
 * Banner callback hooks; all of them are no-ops.
 */
public final class BannerCallbacks {

    public static void notifyAdLoaded(BannerAdListener adListener, LormeTixAd bannerAd) {

    }

    public static void notifyAdClicked(BannerAdListener adListener, LormeTixAd ad) {

    }

    public static void notifyAdFailed(BannerAdListener adListener, LormeTixAdError adError) {

    }

    public static void notifyAdExpanded(BannerAdListener adListener, LormeTixAd ad) {

    }

    public static void notifyAdCollapsed(BannerAdListener adListener, LormeTixAd ad) {

    }
}
