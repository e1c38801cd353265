/*
 * Builds Google Mobile Ads AdRequest objects, either from a mediation configuration or from a
 * loose extras object. A single lazily created instance is shared through getInstance.
 */
package adrequest;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;

/**
 * Builds AdMob AdRequests from a mediation ad configuration.
 */
public class AdRequestFactory {

    private static AdRequestFactory instance;
    private static final Object lock = new Object();

    /**
     * The lock guards the null check, so concurrent first calls create only one instance.
     */
    public static AdRequestFactory getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new AdRequestFactory();
            }
        }
        return instance;
    }

    /**
     * Construct an AdRequest carrying the mediation extras of the given configuration.
     */
    public AdRequest buildAdRequest(MediationAdConfiguration mediationAdConfiguration) {

        RequestConfiguration.Builder requestConfiguration = new RequestConfiguration.Builder();
        requestConfiguration.setTagForChildDirectedTreatment(
                mediationAdConfiguration.taggedForChildDirectedTreatment());
        requestConfiguration.setTagForUnderAgeOfConsent(
                mediationAdConfiguration.taggedForUnderAgeTreatment());
        requestConfiguration.setMaxAdContentRating(
                mediationAdConfiguration.getMaxAdContentRating());
        // MobileAds.setRequestConfiguration is global, so these child-directed, under-age and
        // content rating settings apply to every later request in the process, not only to this
        // one.
        MobileAds.setRequestConfiguration(requestConfiguration.build());

        AdRequest.Builder adRequest = new AdRequest.Builder();
        // The mediation extras are keyed to AdMobAdapter, so only that adapter reads them.
        adRequest.addNetworkExtrasBundle(AdMobAdapter.class,
                mediationAdConfiguration.getMediationExtras());

        return adRequest.build();
    }

    /**
     * The AdRequest of an ad unit: plain, or carrying the given extras bundle for AdMob.
     */
    public AdRequest getRequest(Context context, Object extras, String pid) {
        // Only a Bundle is attached as extras; any other object, or null, gives a plain request
        // because instanceof fails.
        AdRequest.Builder adRequest = new AdRequest.Builder();
        if (extras instanceof Bundle) {
            adRequest.addNetworkExtrasBundle(AdMobAdapter.class, (Bundle) extras);
        }
        return adRequest.build();
    }
}
