package config;

/**
 * Rewarded / interstitial video slot.
 */
public class AdPlatConfig extends AdzConfig {
}
