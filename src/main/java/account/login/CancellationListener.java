/*
 * Handles the logout dialog shown under login_out_tag. Confirming shows loading and logs out
 * through the presenter's LoginManager. Dismissing returns to the user center with the same
 * LoginListener.
 */
package account.login;

import callback.ConfirmDialogCallback;
import callback.DialogListenerDefaults;
import callback.LoginListener;

class CancellationListener implements ConfirmDialogCallback {
    final LoginListener loginListener;
    final LoginViewPresenter presenter;

    CancellationListener(LoginViewPresenter loginViewProviderImpl, LoginListener ms) {
        this.presenter = loginViewProviderImpl;
        this.loginListener = ms;
    }

    @Override
    public void onConfirm() {
        presenter.log("onConfirm");
        presenter.showLoading(true);
        // The result listener is set before logout is started so that its outcome reaches
        // onCancelResult. That method hides loading either way and closes the logout and user
        // center views only on success.
        this.loginListener.setResultListener(this::onCancelResult);
        presenter.loginManager.logout(this.loginListener);
    }

    private void onCancelResult(boolean isSuccess) {
        presenter.showLoading(false);
        if (isSuccess) {
            presenter.dataStore.dismiss("login_out_tag", "user_security_tag");
        }
    }

    @Override
    public void onDisMiss() {
        presenter.log("onCancel");
        presenter.showUserCenter(loginListener);
    }

    @Override
    public void onNoUiMiss() {
        DialogListenerDefaults.onNoUiMiss(this);
    }
}
