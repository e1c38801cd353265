/* Stand-in for the Google Mobile Ads SDK, com.google.ads.mediation.admob: only the members the project calls. */
package com.google.ads.mediation.admob;

/** Key of AdMob's own extras bundle in an AdRequest. */
public class AdMobAdapter {
}
