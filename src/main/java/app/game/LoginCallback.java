/*
 * Turns login, logout and unregister outcomes into GameResultSender notifications, choosing the Ui
 * or no-Ui variant from the fromUi flag. Success is reported as 1, cancel as 0 and failure as 2,
 * except that no-Ui failures keep the codes "-2" and "-3" as their type. It also keeps a list of
 * LogoutCallback listeners that are notified once and then dropped. The setters return this so
 * calls can be chained.
 */
package app.game;

import com.common.account.utils.AccountUtil;
import com.common.game.GameResultSender;

import java.util.LinkedList;

import callback.LoginListener;
import callback.LogoutCallback;

public class LoginCallback implements LoginListener {

    /**
     * Listeners are added with addFirst, so the most recently added one is notified first.
     */
    private final LinkedList<LogoutCallback> listeners = new LinkedList<>();

    private boolean fromUi;

    private boolean linkAccount;

    public LoginCallback(boolean fromUi) {
        this.fromUi = fromUi;
    }

    @Override
    public LoginCallback setFromUi(boolean fromUi) {
        this.fromUi = fromUi;
        return this;
    }

    @Override
    public boolean isFromUi() {
        return fromUi;
    }

    @Override
    public LoginCallback setLinkAccount(boolean bindVisitorAccount) {
        this.linkAccount = bindVisitorAccount;
        return this;
    }

    @Override
    public boolean isLinkAccount() {
        return linkAccount;
    }

    @Override
    public void addListener(LogoutCallback listener) {
        listeners.addFirst(listener);
    }

    @Override
    public void notifyListeners(boolean isLogout) {
        for (LogoutCallback listener : listeners)
            listener.onResult(isLogout);
        // Clearing after the loop means each registered listener fires at most once; a second
        // notifyListeners call reaches nobody unless listeners are added again.
        listeners.clear();
    }

    @Override
    public void onLoginSuccess() {
        logMessage( "通知游戏登录成功");
        if (fromUi) {
            GameResultSender.notifyUiLoginResult(1);
        } else {
            GameResultSender.notifyNoUiLoginResult(String.valueOf(1));
        }
    }

    @Override
    public void onLoginFailed(String code, String message) {
        logMessage("通知游戏登录失败 code:" + code + " msg:" + message);
        if (fromUi) {
            GameResultSender.notifyUiLoginFailed(2, code);
        } else {
            String type = String.valueOf(2);
            // Code "-3" is sent as type "-3", while code "500" is sent as type "2".
            if ("-2".equals(code) || "-3".equals(code)) {
                type = code;
            }
            GameResultSender.notifyNoUiLoginFailed(type, code);
        }
    }

    @Override
    public void onLoginCancel(int loginType) {
        logMessage("通知游戏取消登录");
        if (fromUi) {
            GameResultSender.notifyUiLoginResult(0);
        } else {
            GameResultSender.notifyNoUiLoginResult(String.valueOf(0));
        }
    }

    @Override
    public void onExitLogin() {
        logMessage("通知游戏退出登录");
        if (fromUi) {
            GameResultSender.notifyUiExitLogin();
        } else {
            GameResultSender.notifyNoUiExitLogin();
        }
    }

    @Override
    public void onLoginDisconnected() {
        logMessage("通知游戏登录失败掉线");
        if (fromUi) {
            GameResultSender.notifyUiDisconnected();
        } else {
            GameResultSender.notifyNoUiDisconnected();
        }
    }


    @Override
    public void onLogout() {
        // The only outcome here that ignores fromUi; one notification is sent whatever the login
        // channel was.
        GameResultSender.notifyLogout();
    }


    @Override
    public void onUnregister(int state) {
        logMessage("通知游戏注销：" + state);
        // Only state 1 reaches the game; any other state is just logged.
        if (state == 1) {
            GameResultSender.notifyUnregistered();
        }
    }

    protected void logMessage(String content) {
        AccountUtil.logAccount("V3GameCallback ---" + content);
    }
}
