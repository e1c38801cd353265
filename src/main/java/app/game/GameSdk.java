/*
 * Game-facing entry point: each call logs and then delegates to the inherited baseSdk,
 * AccountManager, GameInfoManager, LoginAdapterManager or LoginViewHelper. Login-related calls
 * build a fresh LoginCallback, with fromUi true for screen-driven flows and false for no-Ui flows,
 * and results reach the game through that callback rather than through return values. Single-key
 * user-data calls report back through the shared GameDocCallback. Several methods act only when
 * AccountManager reports login state 1 and otherwise just log.
 */
package app.game;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.account.adapter.LoginAdapterManager;
import com.common.account.bean.LoginDateBean;
import com.common.account.bean.LoginSupportItemInfo;
import com.common.account.utils.LoginMigrator;
import com.common.account.view.LoginViewHelper;
import com.google.gson.Gson;

import java.util.List;

import e0.AccountManager;
import e0.GameInfoManager;
import base.BaseSdk;
import callback.LoginListener;

public class GameSdk extends BaseSdk {

    private GameSdk() {
    }

    public static GameSdk getInstance() {
        return SdkInstanceHolder.instance;
    }

    private static class SdkInstanceHolder {
        private final static GameSdk instance = new GameSdk();
    }

    /**
     * 上传用户数据
     */
    public void uploadUserData(String key, String value, boolean copyRight) {
        log("游戏调用： 上传用户数据 key:" + key + " value:" + value);
        // The result arrives later through GameDocCallback, which calls notifyUploadUserData with
        // 1 on success or 0 on failure.
        GameInfoManager.getInstance().uploadGameDoc(key, value, copyRight, GameDocCallback.getInstance());
    }

    /**
     * 转发Activity创建
     */
    public void onCreate(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Must be forwarded from the host Activity's onCreate so baseSdk receives the Activity and
        // any saved state.
        baseSdk.handleCreate(activity, savedInstanceState);
    }

    //显示登录界面
    public void loginWithUi() {
        // fromUi true makes every outcome of this flow use the Ui variants of the GameResultSender
        // notifications.
        LoginCallback loginCallBack = new LoginCallback(true);
        baseSdk.showLogin(loginCallBack);
    }


    public void init2(Application application) {
        LoginAdapterManager.getInstance().init(application);
    }


    /**
     * 显示用户中心
     */
    public void showUserCenter() {
        log("游戏调用显示用户中心");
        // With no stored accounts the method returns without creating a callback, so the game
        // receives no notification at all.
        if (AccountManager.getInstance().getAccountInfos().isEmpty()) {
            log("未登录,不显示用户中心");
            return;
        }
        LoginCallback loginCallBack = new LoginCallback(true);
        LoginViewHelper.showUserCenter(loginCallBack);
    }

    /**
     * 显示账户绑定
     */
    public void showAccountBinding() {
        LoginCallback loginCallBack = new LoginCallback(true);
        baseSdk.bindVisitor(loginCallBack);
    }


    public void showFloatWindow(Context context) {

        LoginMigrator.getInstance().migrateLegacyAccount();
    }


    /**
     * 通过openId无Ui登录
     */
    public void loginWithOpenId(String openId, String lastOpenId, String unionPassword) {
        // The password is masked in the log while both ids are written in plain text.
        log("游戏调用无Ui登录： serverLoginAppNoUi type:" + openId + " openId:" + lastOpenId + " unionPassword:***");
        LoginCallback loginCallBack = new LoginCallback(false);
        baseSdk.loginNoUiWithOpenId(openId, lastOpenId, unionPassword, loginCallBack);
    }


    /**
     * 原生登录，无Ui登录
     */
    public void loginNoUiByType(int type) {
        log("游戏调用无Ui登录： serverLoginAppNoUi type = " + type);
        LoginCallback loginCallBack = new LoginCallback(false);
        // The int type is passed to baseSdk as its decimal string, so type 3 becomes "3".
        baseSdk.loginNoUi(String.valueOf(type), loginCallBack);
    }

    /**
     * 无Ui登录
     */
    public void loginWithCredentials(String type, String token) {
        LoginCallback loginCallBack = new LoginCallback(false);
        baseSdk.loginWithCredentials(type, token, loginCallBack);
    }


    /**
     * 获取用户登录状态
     */
    public int getLoginState() {
        int state = AccountManager.getInstance().getLoginState();
        log("游戏调用： 获取登录状态: " + state);
        return state;
    }

    /**
     * 获取支持登录类型
     */
    public String getSupportedLoginTypes() {
        List<LoginSupportItemInfo> supportedLoginTypes = LoginAdapterManager.getInstance().getAppSupportLoginType();
        // Gson turns the list into a JSON array string, so an empty list returns "[]".
        String json = new Gson().toJson(supportedLoginTypes);
        log("游戏获取当前支持的登录类型：" + json);
        return json;
    }


    /**
     * 已登录时注销
     */
    public void unregisterIfLoggedIn() {

        int state = AccountManager.getInstance().getLoginState();
        log("游戏调用退出登录,当前登录状态: " + state);
        // State 1 is the only value treated as logged in; for any other state no callback is
        // created and the game is not notified.
        if (state == 1) {
            LoginCallback loginCallBack = new LoginCallback(false);
            baseSdk.unregister(loginCallBack);
        } else {
            log("未登录,不处理注销逻辑");
        }
    }

    public void logoutIfLoggedIn() {
        int state = AccountManager.getInstance().getLoginState();
        log("游戏调用退出登录,当前登录状态: " + state);
        if (state == 1) {
            // The Ui or no-Ui channel for the logout result comes from
            // LoginViewHelper.isLoginFromUi() rather than a fixed flag.
            LoginCallback loginCallBack = new LoginCallback(LoginViewHelper.isLoginFromUi());
            baseSdk.logout(loginCallBack);
        } else {
            log("未登录,不处理退出登录逻辑");
        }
    }

    /**
     * 获取用户信息
     */
    public String getUserInfo() {
        int loginState = AccountManager.getInstance().getLoginState();
        log("游戏调用 获取用户信息,当前登录状态：" + loginState);
        // When not logged in the game gets an empty string, never the user info JSON.
        return loginState == 1 ? AccountManager.getInstance().getUserInfoJson() : "";
    }

    /**
     * 下载用户数据
     */
    public void downloadUserData(String key) {
        log("游戏调用： 下载用户数据 key:" + key);
        // The result comes back through GameDocCallback; on failure the game receives status 0 and
        // an empty value.
        GameInfoManager.getInstance().fetchGameInfo(key, GameDocCallback.getInstance());
    }


    public void refresh() {
        AccountManager.getInstance().refreshUserInfo();
    }

    /**
     * 批量上传用户数据
     *
     * @param keyValueArray 批量上传数据的JSON
     */
    public void batchUploadUserData(String key, String keyValueArray) {
        log("游戏调用： 批量上传用户数据 keyValueJson:" + keyValueArray);
        // Unlike uploadUserData, no callback is passed here, so GameDocCallback is not involved in
        // batch uploads.
        GameInfoManager.getInstance().uploadGameInfo(key, keyValueArray);
    }

    /**
     * 批量下载用户数据
     *
     * @param keys 批量下载的key的JSON
     */
    public void batchDownloadUserData(String key, String keys) {
        log("游戏调用： 批量下载用户数据 keys:" + keys);
        // Batch downloads also pass no callback, so results do not go through GameDocCallback.
        GameInfoManager.getInstance().downloadGameInfo(key, keys);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result the host Activity receives is passed on unchanged; baseSdk sees all request
        // codes.
        baseSdk.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 游客账号绑定三方账号登录
     */
    public void bindVisitorAccount() {
        log("游客账号绑定三方账号登录");
        // Created before the checks so that both the bind path and the failure path report on the
        // Ui channel.
        LoginListener loginListener = new LoginCallback(true);
        if (AccountManager.getInstance().getLoginState() == 1) {
            LoginDateBean loginDateBean = AccountManager.getInstance().getUserInfo();
            if (loginDateBean != null) {
                // Only a logged-in visitor account goes on to binding; setLinkAccount marks this
                // callback as a linking flow before baseSdk.bindVisitor runs.
                if (loginDateBean.getUserInfo() != null && loginDateBean.getUserInfo().isVisitorFlag()) {
                    loginListener.setLinkAccount(true);
                    baseSdk.bindVisitor(loginListener);
                    return;
                }
            }

        }
        log("游客账号绑定三方账号登录失败，登录状态或登录账号异常");
        // With fromUi true this ends in notifyUiLoginFailed(2, ""), since the code passed is
        // empty.
        loginListener.onLoginFailed("", "登录状态或登录账号异常");

    }

}
