package app.route;

import com.applovin.mediation.MaxAd;

import java.util.HashMap;

/**
 * Follows the MAX ads' events: the last ad seen for each ad unit (its network, placement and
 * creative), which the adapters add to their creative reports.
 */
public class AdsEventTracker {

    private volatile static AdsEventTracker instance;
    private final HashMap<String, MaxAd> lastAds = new HashMap<>();

    public static AdsEventTracker getInstance() {
        if (instance == null) {
            synchronized (AdsEventTracker.class) {
                if (instance == null) {
                    instance = new AdsEventTracker();
                }
            }
        }
        return instance;
    }

    /** An event (load, show, click, close, revenue) of an ad; a null ad is ignored. */
    public void trackAd(MaxAd ad) {
        if (ad == null || ad.getAdUnitId() == null) {
            return;
        }
        synchronized (lastAds) {
            lastAds.put(ad.getAdUnitId(), ad);
        }
    }

    /**
     * Adds what is known of the last ad of the unit pid to params; nothing when no event of it came.
     */
    public void fillCreativeInfo(HashMap<String, Object> params, String pid, int adSdkPlatId) {
        MaxAd ad;
        synchronized (lastAds) {
            ad = pid == null ? null : lastAds.get(pid);
        }
        if (ad == null) {
            return;
        }
        params.put("adSdkPlatId", adSdkPlatId);
        params.put("networkName", ad.getNetworkName());
        params.put("networkPlacement", ad.getNetworkPlacement());
        if (ad.getCreativeId() != null) {
            params.put("creativeId", ad.getCreativeId());
        }
    }
}
