/*
 * Implements AccountLoginProvider as a stateless relay: each method looks up a singleton through
 * getInstance at call time and passes its arguments on unchanged. Most calls reach GameSdk.
 * Statistics, the false branch of serverLoginGetUserInfo and the 1_5 data methods go to
 * LegacyLoginApi, and account changes go to AccountSwitcher. forceLogin, removeInterruptView and
 * serverLoginThirdSDK go to static helpers in AccountLoginProviderDefaults, which receive this
 * instance. The class holds no fields, so any needed call order is set only by the back ends it
 * forwards to.
 */
package account.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.game.GameSdk;

import accountswitch.AccountSwitcher;

import com.common.route.account.AccountLoginProvider;

import legacylogin.LegacyLoginApi;

import providerdefaults.AccountLoginProviderDefaults;

public class AccountLoginProviderImpl implements AccountLoginProvider {

    @Override
    public void init(Application app) {
        GameSdk.getInstance().init2(app);
    }

    @Override
    public void onActivityPreCreated(@NonNull Activity activity,
                                     @Nullable Bundle savedInstanceState) {
        // Runs before the activity's own creation; savedInstanceState may be null and is passed on
        // as it is.
        GameSdk.getInstance().onCreate(activity, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void doAccountLoginOff() {
        // Log-off maps to GameSdk.unregisterIfLoggedIn, not to logoutIfLoggedIn, which
        // serverLoginExit uses below.
        GameSdk.getInstance().unregisterIfLoggedIn();
    }

    @Override
    public void loginComStatic(int loginType, String loginInfo) {
        LegacyLoginApi.getInstance().logLoginStatistic(loginType, loginInfo);
    }

    @Override
    public void serverLoginAppOtherType(int loginType) {
        GameSdk.getInstance().loginNoUiByType(loginType);
    }

    @Override
    public void serverTouristBindThridLogin() {
        GameSdk.getInstance().bindVisitorAccount();
    }

    @Override
    public void serverNoUiLoginApp(String userId, String token, String channel) {
        GameSdk.getInstance().loginWithOpenId(userId, token, channel);
    }

    @Override
    public String serverLoginGetUserInfo(boolean newOpenId) {
        // The flag picks the source: true reads user info from GameSdk and false from
        // LegacyLoginApi, so serverLoginGetUserInfo(false) returns the legacy string.
        return newOpenId ? GameSdk.getInstance().getUserInfo() :
                LegacyLoginApi.getInstance().getUserInfo();
    }

    @Override
    public int serverLoginState() {
        return GameSdk.getInstance().getLoginState();
    }

    @Override
    public void serverLoginApp() {
        GameSdk.getInstance().loginWithUi();
    }

    @Override
    public void serverSwitchAccount() {
        // Despite its name, this shows GameSdk's account binding view; the account change itself
        // is serverChangeLoginAccount, which uses AccountSwitcher.
        GameSdk.getInstance().showAccountBinding();
    }

    @Override
    public void serverLoginGetDataBatch(String key1, String key2) {
        GameSdk.getInstance().batchDownloadUserData(key1, key2);
    }

    @Override
    public void serverLoginUploadDataBatch(String key1, String key2) {
        GameSdk.getInstance().batchUploadUserData(key1, key2);
    }

    @Override
    public void serverClearUserData() {
        // Makes the same refresh call as serverLoginClearInfoStatic, so the two methods have
        // identical effects.
        GameSdk.getInstance().refresh();
    }

    @Override
    public void serverLoginThirdSDK() {
        AccountLoginProviderDefaults.serverLoginThirdSDK(this);
    }

    @Override
    public void serverLoginShowUserCenter() {
        GameSdk.getInstance().showUserCenter();
    }

    @Override
    public void serverLoginClearInfoStatic() {
        GameSdk.getInstance().refresh();
    }

    @Override
    public void serverLoginUploadData(String s, String s1, boolean canUploadMoreTimes) {
        GameSdk.getInstance()
                .uploadUserData(s, s1, canUploadMoreTimes);
    }

    @Override
    public void serverLoginGetData(String s) {
        GameSdk.getInstance().downloadUserData(s);
    }

    @Override
    public void serverLoginGetData1_5(String s) {
        // The 1_5 variants route to LegacyLoginApi, while serverLoginGetData and
        // serverLoginUploadData pass the same arguments to GameSdk.
        LegacyLoginApi.getInstance().downloadUserData(s);
    }

    @Override
    public void serverLoginUploadData1_5(String s, String s1, boolean canUploadMoreTimes) {
        LegacyLoginApi.getInstance().uploadUserData(s, s1,
                canUploadMoreTimes);
    }

    @Override
    public String serverLoginSupportItemInfo() {
        return GameSdk.getInstance().getSupportedLoginTypes();
    }

    @Override
    public void forceLogin() {
        AccountLoginProviderDefaults.forceLogin(this);
    }

    @Override
    public void removeInterruptView() {
        AccountLoginProviderDefaults.removeInterruptView(this);
    }

    @Override
    public void serverChangeLoginAccount() {
        AccountSwitcher.getInstance().changeAccount();
    }

    @Override
    public void serverLoginGetUnionCode(String s, String s1) {
        GameSdk.getInstance().loginWithCredentials(s, s1);
    }

    @Override
    public void serverLoginExit() {
        GameSdk.getInstance().logoutIfLoggedIn();
    }

    @Override
    public void initInGameFirstSceneLoadEnd(Context context) {
        // Shows GameSdk's float window in the given Context once the first in-game scene has
        // finished loading.
        GameSdk.getInstance().showFloatWindow(context);
    }

}
