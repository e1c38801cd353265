package account.login;

import app.route.GoogleGameServiceHelper;
import app.route.ThirdLoginOffHelper;

import com.common.account.utils.AccountUtil;
import com.common.game.GameResultSender;
import com.common.route.account.ThirdLoginOffProvider;

import e0.AccountManager;

/**
 * Log-off from the third-party logins: signs out of the game service, then clears the local login
 * and tells the game the user is over (cd 5).
 */
public class ThirdLoginOffProviderImpl implements ThirdLoginOffProvider {

    @Override
    public void doLogOff() {
        AccountUtil.logAccount("ThirdLoginOff doLogOff");
        GoogleGameServiceHelper.signOut();
        ThirdLoginOffHelper.onLogOffSuccess();
    }

    @Override
    public void doLogOffSuccess() {
        AccountManager.getInstance().refreshUserInfo();
        GameResultSender.notifyUnregistered();
    }
}
