/*
 * Routes the user center dialog's actions back into LoginViewPresenter for one LoginListener. Exit
 * opens the exit dialog, cancel opens the cancellation page, and a confirmed exit reopens the main
 * login. Closing the dialog notifies the listener through onUserCenterClosed.
 */
package account.login;

import callback.DialogListenerDefaults;
import callback.LoginListener;
import callback.UserCenterCallback;

class UserCenterListener implements UserCenterCallback {
    final LoginListener loginListener;
    final LoginViewPresenter presenter;

    UserCenterListener(LoginViewPresenter loginViewProviderImpl, LoginListener ms) {
        this.presenter = loginViewProviderImpl;
        this.loginListener = ms;
    }

    @Override
    public void onExitConfirmed() {
        // Relogin is set before showMainLogin so that the flag is already in place when the main
        // login flow starts.
        loginListener.setRelogin(true);
        presenter.showMainLogin(loginListener);
    }

    @Override
    public void onExitClicked() {
        presenter.log(" \u70b9\u51fb\u9000\u51fa\u767b\u5f55");
        presenter.showExitDialog(loginListener);
    }

    @Override
    public void onDisMiss() {
        presenter.log(" \u5173\u95ed\u7528\u6237\u4e2d\u5fc3");
        loginListener.onUserCenterClosed();
    }

    @Override
    public void onNoUiMiss() {
        DialogListenerDefaults.onNoUiMiss(this);
    }

    @Override
    public void onCancelClicked() {
        presenter.log(" \u70b9\u51fb\u6ce8\u9500\u9875\u9762");
        presenter.showCancellationPage(loginListener);
    }
}
