// Stand-in for Play Games Services v2 PlayersClient: the signed-in player, or an ApiException.
package com.google.android.gms.games;

import android.accounts.Account;
import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class PlayersClient {
    private final Activity activity;

    PlayersClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Player> getCurrentPlayer() {
        Account account = PlayGamesSdk.account(activity);
        if (!PlayGamesSdk.signedIn || account == null) {
            return new Task<>(null, new ApiException("4: SIGN_IN_REQUIRED"));
        }
        String name = account.name.contains("@") ? account.name.substring(0, account.name.indexOf('@')) : account.name;
        // The player id here comes from the account name's hash, not from Play Games servers.
        return new Task<>(new Player("g" + Integer.toHexString(account.name.hashCode()), name), null);
    }
}
