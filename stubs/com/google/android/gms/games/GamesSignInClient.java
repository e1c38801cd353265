// Stand-in for Play Games Services v2 GamesSignInClient: sign-in succeeds when the device has a
// Google account.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
    private final Activity activity;

    GamesSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return new Task<>(new AuthenticationResult(PlayGamesSdk.signedIn && PlayGamesSdk.account(activity) != null), null);
    }

    public Task<AuthenticationResult> signIn() {
        PlayGamesSdk.signedIn = PlayGamesSdk.account(activity) != null;
        return new Task<>(new AuthenticationResult(PlayGamesSdk.signedIn), null);
    }
}
