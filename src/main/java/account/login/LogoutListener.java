/*
 * Handles the offsite-login dialog shown under login_offsite_tag. A logout success starts login
 * again from the main page through LoginManager with the same LoginListener. A dismissal only
 * writes a log entry.
 */
package account.login;

import callback.DialogListenerDefaults;
import callback.LoginListener;
import callback.OffsiteLoginCallback;

class LogoutListener implements OffsiteLoginCallback {
    final LoginListener loginListener;
    final LoginViewPresenter presenter;

    LogoutListener(LoginViewPresenter loginViewProviderImpl, LoginListener ms) {
        this.presenter = loginViewProviderImpl;
        this.loginListener = ms;
    }

    @Override
    public void onLogoutSuccess() {
        presenter.log("");
        presenter.loginManager.loginFromMainPage(loginListener);
    }

    @Override
    public void onDisMiss() {
        presenter.log("");
    }

    @Override
    public void onNoUiMiss() {
        DialogListenerDefaults.onNoUiMiss(this);
    }
}
