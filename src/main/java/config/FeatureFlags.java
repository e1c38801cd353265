package config;

/**
 * Switches between generations of a feature.
 */
public class FeatureFlags {
    /** Subscription status from the v3 query (true) or the older publish query. */
    public static boolean useSubsQueryV3 = true;
}
