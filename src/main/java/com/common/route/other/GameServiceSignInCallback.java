package com.common.route.other;

/**
 * Result of a game-service sign-in: code 1 success, 0 failure, with a message.
 */
public interface GameServiceSignInCallback {
    void onResult(int code, String msg);
}
