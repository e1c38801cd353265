package com.common.pay;

import com.common.common.ReflectConstants;

/**
 * Where the pay server is and which game this app is on it.
 */
public class PayConfig {
    private static final String SERVER_URL = "https://pay.example:8609";

    public static String getServerUrl() {
        return SERVER_URL;
    }

    /** The game's id on the pay server, from the app's pay constants. */
    public static String getGameId() {
        return ReflectConstants.getPayConstant("GameId", "GameId", "");
    }
}
