/*
 * Static entry points for passing APS ad events (loaded, failed, clicked, expired) to an
 * ApsAdListener. Every method has an empty body, so a call has no effect and no argument is read,
 * null included.
 */
package aps.listener;

import com.amazon.aps.ads.ApsAd;
import com.amazon.aps.ads.listeners.ApsAdListener;

/**
 * APS 广告监听器事件的空实现，所有方法均不做任何处理
 */
public final class ApsAdEventNotifier {

    public static void notifyAdLoaded(final ApsAdListener currentListener,
                                      final ApsAd adLoadCompleted) {
    }

    public static void notifyAdFailed(final ApsAdListener currentListener, final ApsAd adLoadCompleted) {
    }

    public static void notifyAdClicked(final ApsAdListener currentListener,
                                       final ApsAd adLoadCompleted) {
    }

    public static void notifyAdExpired(final ApsAdListener currentListener,
                                       final ApsAd adLoadCompleted) {
    }
}
