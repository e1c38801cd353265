// Stand-in for Play Games Services v2 (PlayGamesSdk): the signed-in state of this device. The
// player is the device's first Google account (android.accounts, type "com.google").
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

public class PlayGamesSdk {
    static Context context;
    static boolean signedIn;

    public static void initialize(Context context) {
        PlayGamesSdk.context = context.getApplicationContext();
        Log.d("PlayGamesStandIn", "initialize " + context.getPackageName());
    }

    static Account account(Context fallback) {
        Account[] accounts = AccountManager.get(context != null ? context : fallback).getAccountsByType("com.google");
        return accounts.length == 0 ? null : accounts[0];
    }
}
