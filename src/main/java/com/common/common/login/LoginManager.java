package com.common.common.login;

import com.common.account.utils.AccountUtil;

import app.game.LoginCallback;
import login.LoginResultCallback;

/**
 * The forced login at game start.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * With forced login on, logs in with the stored token or the login page, and reports 1
     * (logged in) or 2 (not) to the callback, besides the game's login callback. Otherwise
     * reports 0 at once.
     */
    public void startLogin(boolean forceLogin, LoginResultCallback callback) {
        AccountUtil.logAccount("startLogin forceLogin:" + forceLogin);
        if (!forceLogin) {
            callback.onResult(0, "");
            return;
        }
        LoginCallback listener = new LoginCallback(true);
        listener.addListener(success -> callback.onResult(success ? 1 : 2, ""));
        e0.LoginManager.getInstance().loginFromMainPage(listener);
    }
}
