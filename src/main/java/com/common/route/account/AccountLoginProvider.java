/*
 * Declares the account and login operations a provider implements: setup hooks for the Application
 * and for Activity creation and results, login in several forms, login state and user info,
 * uploads and downloads of keyed data, account switching, log-off and exit. Only
 * serverLoginGetUserInfo and serverLoginSupportItemInfo return a String and serverLoginState an
 * int; every other method returns nothing.
 */
package com.common.route.account;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The account jobs the game reaches through app.route.AccountLoginHelper.
 */
public interface AccountLoginProvider {
    void init(Application app);

    void onActivityPreCreated(Activity activity, Bundle savedInstanceState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void doAccountLoginOff();

    void loginComStatic(int loginType, String loginInfo);

    void serverLoginAppOtherType(int loginType);

    void serverTouristBindThridLogin();

    void serverNoUiLoginApp(String userId, String token, String channel);

    String serverLoginGetUserInfo(boolean newOpenId);

    int serverLoginState();

    void serverLoginApp();

    void serverSwitchAccount();

    void serverLoginGetDataBatch(String key1, String key2);

    void serverLoginUploadDataBatch(String key1, String key2);

    void serverClearUserData();

    void serverLoginThirdSDK();

    void serverLoginShowUserCenter();

    void serverLoginClearInfoStatic();

    /**
     * canUploadMoreTimes travels with each key-value upload, and the 1_5 variants take the same
     * arguments.
     */
    void serverLoginUploadData(String key, String value, boolean canUploadMoreTimes);

    void serverLoginGetData(String key);

    void serverLoginGetData1_5(String key);

    void serverLoginUploadData1_5(String key, String value, boolean canUploadMoreTimes);

    String serverLoginSupportItemInfo();

    void forceLogin();

    void removeInterruptView();

    void serverChangeLoginAccount();

    void serverLoginGetUnionCode(String code, String type);

    void serverLoginExit();

    void initInGameFirstSceneLoadEnd(Context context);
}
