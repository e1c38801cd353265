package base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.common.account.utils.AccountUtil;

import callback.LoginListener;
import e0.LoginManager;

/**
 * The login jobs of the game SDK, run by e0.LoginManager. Subclasses call them through baseSdk.
 * The string arguments keep the order GameSdk names them in: login type first.
 */
public abstract class BaseSdk {

    protected final BaseSdk baseSdk = this;

    protected void log(String msg) {
        AccountUtil.logAccount("GameSdk ---" + msg);
    }

    public void handleCreate(Activity activity, Bundle savedInstanceState) {
        LoginManager.getInstance().onActivityPreCreated(activity, savedInstanceState);
    }

    /**
     * Logs in with the stored token, or shows the main login page when there is none.
     */
    public void showLogin(LoginListener listener) {
        LoginManager.getInstance().loginFromMainPage(listener);
    }

    /**
     * Shows the main login page, where the visitor picks the account to bind.
     */
    public void bindVisitor(LoginListener listener) {
        LoginManager.getInstance().showLoginDialog(listener);
    }

    public void loginNoUiWithOpenId(String loginType, String openId, String unionId, LoginListener listener) {
        LoginManager.getInstance().loginWithOpenId(loginType, openId, unionId, listener);
    }

    public void loginNoUi(String loginType, LoginListener listener) {
        LoginManager.getInstance().loginWithDefaultType(loginType, listener);
    }

    public void loginWithCredentials(String loginType, String token, LoginListener listener) {
        LoginManager.getInstance().loginWithCredentials(loginType, "", token, listener);
    }

    public void unregister(LoginListener listener) {
        LoginManager.getInstance().cancelAccount(listener);
    }

    public void logout(LoginListener listener) {
        LoginManager.getInstance().logout(listener);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
