/* Stand-in for the Moloco ads SDK, com.moloco.sdk.publisher: only the members the project calls. */
package com.moloco.sdk.publisher;

/** A loaded or shown ad, as the callbacks name it. */
public class MolocoAd {
    final String adUnitId;

    MolocoAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
