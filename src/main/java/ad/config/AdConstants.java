/*
 * Holds shared static ad type codes and a reusable empty string array.
 */
package ad.config;

/**
 * 广告常量
 */
public class AdConstants {

    public static int defaultAdType = 4;
    public static int rewardAdType = 7;
    public static int interstitialAdType = 6;
    public static String[] emptyStringArray = new String[]{};


}
