/* Stand-in for the Google Mobile Ads SDK, com.google.android.gms.ads: only the members the project calls. */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

/** What a mediation adapter is given for one ad: the privacy tags and its extras. */
public class MediationAdConfiguration {
    private final int childDirected, underAge;
    private final String maxAdContentRating;
    private final Bundle mediationExtras;

    public MediationAdConfiguration(int childDirected, int underAge, String maxAdContentRating, Bundle mediationExtras) {
        this.childDirected = childDirected;
        this.underAge = underAge;
        this.maxAdContentRating = maxAdContentRating;
        this.mediationExtras = mediationExtras;
    }

    public int taggedForChildDirectedTreatment() {
        return childDirected;
    }

    public int taggedForUnderAgeTreatment() {
        return underAge;
    }

    public String getMaxAdContentRating() {
        return maxAdContentRating;
    }

    public Bundle getMediationExtras() {
        return mediationExtras;
    }
}
