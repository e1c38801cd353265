package com.jh.utils;

/**
 * Network names as the mediations report them. A mediation's "main" network is its own demand
 * (AppLovin and its exchange for MAX, ironSource for LevelPlay); the rest are mediated networks.
 */
public class MaxNetworkUtils {
    private static final String APPLOVIN = "AppLovin";
    private static final String APPLOVIN_EXCHANGE = "AppLovin Exchange";
    private static final String LEVELPLAY_MAIN = "ironSource";

    public static boolean isMaxApplovin(String networkName) {
        return APPLOVIN.equalsIgnoreCase(networkName);
    }

    public static boolean isMaxApplovinExchange(String networkName) {
        return APPLOVIN_EXCHANGE.equalsIgnoreCase(networkName);
    }

    public static boolean isMaxMainNetWorkName(String networkName) {
        return isMaxApplovin(networkName) || isMaxApplovinExchange(networkName);
    }

    public static boolean isLevelPlayMainNetworkName(String networkName) {
        return LEVELPLAY_MAIN.equalsIgnoreCase(networkName);
    }
}
