/*
 * Handles the main login page's callbacks for one LoginListener. It routes a chosen login type
 * either to a dedicated page or to LoginManager, and it treats a dismissal as a failed result.
 */
package account.login;

import android.content.Context;

import com.common.account.utils.LoginFormat;
import com.common.account.utils.LoginTracker;

import e0.LoginManager;

import codec.ByteDecoder;

import callback.DialogListenerDefaults;
import callback.LoginListener;
import callback.LoginTypeCallback;

class LoginStatusListener implements LoginTypeCallback {
    final LoginListener loginListener;
    final LoginViewPresenter presenter;

    LoginStatusListener(LoginViewPresenter loginViewProviderImpl, LoginListener ms) {
        this.presenter = loginViewProviderImpl;
        this.loginListener = ms;
    }

    @Override
    public void onLoginTypeSelected(Context context, String loginType) {
        presenter.log("" + loginType);
        // The LoginFormat constants sit on the left of equals, so a null loginType is safe. Phone
        // and email types open their own pages, and any other value, including null, goes to
        // loginByType.
        if (LoginFormat.PHONE.getLoginType().equals(loginType)) {
            //手机号登录
            presenter.showPhoneLogin(this.loginListener);
        } else if (LoginFormat.EMAIL.getLoginType().equals(loginType)) {
            //邮箱登录
            presenter.showEmailLogin(this.loginListener);
        } else {
            LoginManager.getInstance().loginByType(loginType, this.loginListener);
        }
    }

    @Override
    public void onDisMiss() {
        presenter.log("");
        // Closes the main login page before the dismissal is reported and the result is sent.
        presenter.dataStore.dismiss("loading_main_tag");
        LoginTracker.reportEvent(ByteDecoder.decode(new byte[]{}, new byte[]{}));
        // A dismissal is passed to the listener as result -1.
        loginListener.onResult(-1);
    }

    @Override
    public void onNoUiMiss() {
        DialogListenerDefaults.onNoUiMiss(this);
    }
}
