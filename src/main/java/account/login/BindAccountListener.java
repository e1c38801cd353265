/*
 * Handles the bind-failed dialog that LoginViewPresenter shows under bind_fail_exist_account for
 * one LoginListener. Retry shows loading and cancels the pending login. Confirm sets relogin and
 * reopens the main login. Dismiss reopens the main login without setting relogin.
 */
package account.login;

import callback.BindAccountCallback;
import callback.DialogListenerDefaults;
import callback.LoginListener;

class BindAccountListener implements BindAccountCallback {
    final LoginListener loginListener;
    final LoginViewPresenter presenter;

    BindAccountListener(LoginViewPresenter loginViewProviderImpl, LoginListener ms) {
        this.presenter = loginViewProviderImpl;
        this.loginListener = ms;
    }

    @Override
    public void onBindRetry() {
        presenter.showLoading(true);
        presenter.loginManager.cancelLogin();
    }

    @Override
    public void onBindConfirmed() {
        loginListener.setRelogin(true);
        presenter.showMainLogin(loginListener);
    }

    @Override
    public void onDisMiss() {
        presenter.showMainLogin(loginListener);
    }

    @Override
    public void onNoUiMiss() {
        DialogListenerDefaults.onNoUiMiss(this);
    }
}
