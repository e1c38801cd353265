/*
 * The screens the login flow can request. Results come back through the LoginListener or
 * LoginStateCallback passed in.
 */
package com.common.account.view;

import callback.LoginListener;
import callback.LoginStateCallback;

/**
 * The login screens (implemented by account.login.LoginViewPresenter, found through the
 * registry).
 */
public interface LoginViewProvider {
    void showUserCenter(LoginListener listener);

    void showTokenExpiredDialog(LoginListener listener);

    void showEmailLoginPage();

    void showPhoneLoginPage();

    void showMainLoginPage();

    void showBindAccountExistsDialog(LoginListener listener);

    void showMainLogin(LoginListener listener);

    /**
     * callback may be null; LoginViewHelper passes null when its caller gave no callback.
     */
    void showLoginState(String state, LoginStateCallback callback);

    void showLoading(boolean show);
}
