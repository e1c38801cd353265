/*
 * The abstract methods are the game-facing ones, and the default methods are the names the login
 * layer calls, each forwarding to one of them, so an implementer writes only the abstract set.
 * Success, failure, cancel, offline, logout success and cancel-account results forward one to one.
 * onProcessDone and onLogoutResult both reach notifyListeners, and needUserId, isShowing and
 * isNeedUI read the two stored flags.
 */
package callback;

import com.common.game.GameResultSender;

/**
 * The game's listener of one login, logout or cancel-account flow (implemented by
 * app.game.LoginCallback). The defaults map the calls of the login layer onto it.
 */
public interface LoginListener {
    LoginListener setFromUi(boolean fromUi);

    boolean isFromUi();

    LoginListener setLinkAccount(boolean linkAccount);

    boolean isLinkAccount();

    void addListener(LogoutCallback listener);

    void notifyListeners(boolean result);

    void onLoginSuccess();

    void onLoginFailed(String code, String message);

    void onLoginCancel(int loginType);

    void onExitLogin();

    void onLoginDisconnected();

    void onLogout();

    void onUnregister(int state);

    default void setRelogin(boolean relogin) {
    }

    default void setLoginStarted(boolean started) {
    }

    /**
     * Registering a result listener is the same as addListener, so every LogoutCallback added this
     * way hears notifyListeners.
     */
    default void setResultListener(LogoutCallback listener) {
        addListener(listener);
    }

    /**
     * -1: the main login page was closed.
     */
    default void onResult(int code) {
        // The code is passed on as the login type, so -1 reaches onLoginCancel when the main page
        // is closed.
        onLoginCancel(code);
    }

    default void onUserCenterClosed() {
        GameResultSender.notifyUserCenterClosed();
    }

    default void onSuccess() {
        onLoginSuccess();
    }

    default void onFail(String code, String message) {
        onLoginFailed(code, message);
    }

    default void onCancel(int loginType) {
        onLoginCancel(loginType);
    }

    default void onProcessDone(boolean success) {
        notifyListeners(success);
    }

    default boolean needUserId() {
        return isLinkAccount();
    }

    default boolean isShowing() {
        return isFromUi();
    }

    default boolean isNeedUI() {
        return isFromUi();
    }

    default void onOffline() {
        onLoginDisconnected();
    }

    default void onLogoutResult(boolean success) {
        notifyListeners(success);
    }

    default void onLogoutSuccess() {
        onExitLogin();
    }

    default void onCancelAccountResult(int state) {
        onUnregister(state);
    }
}
