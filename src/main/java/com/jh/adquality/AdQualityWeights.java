package com.jh.adquality;

/**
 * Ad-quality weight of a network's ads per slot type, as a percent of their eCPM. The weights
 * come from the maker's ad-quality service, which this build does not reach, so every network
 * weighs 100 (neutral).
 */
public class AdQualityWeights {
    public static Double getWeightPercent(int adzPlat, int adzType) {
        return 100.0;
    }
}
