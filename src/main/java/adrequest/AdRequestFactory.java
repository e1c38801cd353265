package adrequest;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;

/**
 * Builds AdMob AdRequests from a mediation ad configuration.
 */
public class AdRequestFactory {

    private static AdRequestFactory instance;
    private static final Object lock = new Object();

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

        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.addNetworkExtrasBundle(AdMobAdapter.class,
                mediationAdConfiguration.getMediationExtras());

        return adRequest.build();
    }
}
