package com.common.account.view;

import com.common.account.utils.AccountUtil;

import callback.Callback;
import callback.LoginListener;
import callback.LoginStateCallback;
import router.ProviderRouter;

/**
 * The login layer's door to the screens. A flow that runs without UI shows nothing: its page
 * callbacks are answered at once, so the flow goes on.
 */
public class LoginViewHelper {

    // Whether the latest login flow showed its screens; logout answers on the same channel.
    private static boolean loginFromUi = false;

    private static LoginViewProvider provider() {
        return ProviderRouter.getInstance().getProvider(LoginViewProvider.class);
    }

    public static void showLoginView(LoginListener listener) {
        provider().showMainLogin(listener);
    }

    public static void showUserCenter(LoginListener listener) {
        provider().showUserCenter(listener);
    }

    public static boolean isLoginFromUi() {
        return loginFromUi;
    }

    public static boolean isDialogShowing() {
        return DialogManager.getInstance().isShowing();
    }

    public static void showState(boolean isShowing, String state, Callback callback) {
        loginFromUi = isShowing;
        if (isShowing) {
            provider().showLoginState(state, callback == null ? null : new LoginStateCallback() {
                @Override
                public void onDisMiss() {
                    callback.onDisMiss();
                }

                @Override
                public void onNoUiMiss() {
                    callback.onNoUiMiss();
                }
            });
        } else if (callback != null) {
            AccountUtil.logAccount("LoginViewHelper no UI, state " + state);
            callback.onNoUiMiss();
        }
    }

    public static void setLoadingVisible(boolean isShowing, boolean show) {
        loginFromUi = isShowing;
        if (isShowing) {
            provider().showLoading(show);
        }
    }

    public static void resetStatus() {
        AccountUtil.runOnMainThread(() -> DialogManager.getInstance().dismiss("login_status_tag"));
    }

    public static void dismissLoading() {
        AccountUtil.runOnMainThread(() -> DialogManager.getInstance().dismiss("loading_login_tag"));
    }

    public static void dismissStatus() {
        AccountUtil.runOnMainThread(() -> DialogManager.getInstance().dismiss("login_status_tag"));
    }

    /**
     * Closes the login screens. A failed bind of a visitor lands here too: its conflict page
     * lets the user log in to the existing account or choose another.
     */
    public static void hideLoginView(LoginListener listener) {
        provider().showMainLoginPage();
        if (listener != null && listener.isLinkAccount()) {
            provider().showBindAccountExistsDialog(listener);
        }
    }

    public static void notifyOffline(LoginListener listener) {
        if (listener.isShowing()) {
            provider().showTokenExpiredDialog(listener);
        }
    }
}
