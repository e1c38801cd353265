package accountswitch;

import app.game.LoginCallback;
import e0.LoginManager;

/**
 * Changes the logged-in account: the main login page, without the stored token's auto-login.
 */
public class AccountSwitcher {

    private static final AccountSwitcher instance = new AccountSwitcher();

    public static AccountSwitcher getInstance() {
        return instance;
    }

    public void changeAccount() {
        LoginCallback listener = new LoginCallback(true);
        listener.setRelogin(true);
        LoginManager.getInstance().showLoginDialog(listener);
    }
}
