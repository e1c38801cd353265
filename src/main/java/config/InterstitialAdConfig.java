package config;

/**
 * Interstitial slot; countDown is the close-button countdown in seconds.
 */
public class InterstitialAdConfig extends AdzConfig {
    public double countDown;
}
