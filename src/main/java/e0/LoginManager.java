/*
 * Coordinates login, logout and account cancellation over per-type login adapters from
 * LoginAdapterManager. All login entry points end in startLogin. It drops the call if a login is
 * in progress, picks the adapter for the type, attaches the caller's listener and a done callback,
 * and runs the adapter's login on the main thread. The done callback clears the in-progress flag.
 * loginFromMainPage and loginWithOpenId switch to the ATM type and pass the stored token as union
 * ID whenever AccountManager has one. Opening the login view is throttled to once per second.
 */
package e0;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.adapter.LoginAdapterManager;
import com.common.account.bean.LoginResultBean;
import com.common.account.utils.AccountRequester;
import com.common.account.utils.AccountUtil;
import com.common.account.utils.LoginFormat;
import com.common.account.utils.LoginTracker;
import com.common.account.view.LoginViewHelper;

import java.util.List;

import callback.LoginListener;
import callback.LogoutListener;
import codec.ByteDecoder;

/**
 * 登录处理器
 */
public class LoginManager {
    /**
     * Set by startLogin when an adapter is found, and cleared by onLoginDone and handleOffLine.
     * While it is true, further startLogin calls are dropped without calling their listeners.
     */
    private boolean loggingIn = false;//标记是否正在登录

    /**
     * The adapter chosen by the latest startLogin. It is kept after login ends, for handleOffLine,
     * onActivityResult and cancelLogin. getVerifyCode does not change it.
     */
    private AbstractLoginAdapter currentAdapter;

    private static class LoginHolder {
        private static final LoginManager instance = new LoginManager();
    }

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return LoginHolder.instance;
    }


    private void log(String text) {
        AccountUtil.logAccount("LoginProcessor ---" + text);
    }

    private List<AbstractLoginAdapter> getAllAdapters() {
        return LoginAdapterManager.getInstance().getAllAdapter();
    }

    private AbstractLoginAdapter getAdapter(@NonNull String loginType) {
        return LoginAdapterManager.getInstance().getAdapter(loginType);
    }

    /**
     * 上次发出登录请求的时间戳
     */
    private long lastLoginTime = 0;

    /**
     * 检查该次登录请求是否满足时间间隔要求
     */
    private boolean checkLoginInterval() {
        // Accepts a request only if at least 1000 ms have passed since the last accepted one. The
        // timestamp updates only on acceptance, so with acceptance at t=0, a call at 600 is
        // rejected and a call at 1000 passes. The first call always passes, since lastLoginTime
        // starts at 0.
        long finalDiffTime = System.currentTimeMillis() - lastLoginTime;
        if (finalDiffTime < 1000) {
            log("doLogin diffTime 小于1秒，不发起登录:" + finalDiffTime);
            return false;
        }
        lastLoginTime = System.currentTimeMillis();
        return true;
    }


    /**
     * 打开登录界面（受登录间隔限制）
     */
    private void openLoginView(@NonNull LoginListener gameCallback) {
        // A rejected opening returns without calling the listener.
        if (checkLoginInterval()) {
            LoginViewHelper.showLoginView(gameCallback);
        }
    }

    /**
     * 实际登录逻辑入口。
     * 注意，如果正在登录中，本次登录请求立即取消
     */
    private void startLogin(@NonNull String loginType, @Nullable String openId, @Nullable String unionId, @NonNull LoginListener loginListener) {
        if (loggingIn) {
            log("正在登录中，本次登录请求取消");
            return;
        }
        final AbstractLoginAdapter adapter = getAdapter(loginType);
        log(loginType + " login adapter:" + adapter);
        if (adapter != null) {
            // The flag is set before the work is posted to the main thread. A second call arriving
            // before doLogin runs is therefore rejected too. An unknown type leaves the flag false
            // and the listener uncalled.
            loggingIn = true;
            currentAdapter = adapter;
            adapter.setGameCallback(loginListener);
            // The done callback ignores its success argument, so the flag clears after both
            // success and failure.
            adapter.setLoginDoneCallback(this::onLoginDone);
            AccountUtil.runOnMainThread(() -> doLogin(adapter, openId, unionId));
        } else {
            log("不支持的登录类型：" + loginType);
        }
    }

    /**
     * 登录完成
     */
    private void onLoginDone(boolean success) {
        loggingIn = false;
    }

    /**
     * 发起登录
     */
    private static void doLogin(@NonNull AbstractLoginAdapter adapter, @Nullable String openId, @Nullable String unionId) {
        adapter.login(openId, unionId);
    }


    /**
     * API：主页面登录
     */
    public void loginFromMainPage(@NonNull LoginListener listener) {
        log("调用有UI登录主页面");
        // With no stored token, this shows the login view, subject to the interval check.
        // Otherwise it logs in through ATM with an empty openId and the token as union ID, without
        // the interval check.
        String loginToken = AccountManager.getInstance().getToken();
        if (TextUtils.isEmpty(loginToken)) {
            openLoginView(listener);
            return;
        }
        startLogin(LoginFormat.ATM.getLoginType(), "", loginToken, listener);
    }


    public void getVerifyCode(@NonNull String loginType, @NonNull String openId, @NonNull LoginListener gameCallback) {
        // Leaves loggingIn and currentAdapter untouched, so it can run during a login, but it sets
        // this adapter's game callback to the given listener.
        final AbstractLoginAdapter adapter = getAdapter(loginType);
        if (adapter != null) {
            adapter.setGameCallback(gameCallback);
            adapter.getVerifyCode(openId);
        } else {
            log("不支持的登录类型：" + loginType);
        }
    }


    /**
     * 将Activity预创建事件分发给所有登录adapter
     */
    public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        List<AbstractLoginAdapter> adapters = getAllAdapters();
        // If the adapter list is null, there is nothing to notify and the method returns quietly.
        if (adapters == null) {
            return;
        }
        for (AbstractLoginAdapter adapter : adapters) {
            adapter.onActivityPreCreated(activity, savedInstanceState);
        }
    }


    /**
     * API 登出
     */
    public void logout(@NonNull LoginListener listener) {
        log(" 发起登出请求");
        // Local login data is cleared only on server success. On success the listener gets
        // onLogoutResult(true) and then onLogoutSuccess. Offline and failure report false and keep
        // the local account.
        AccountRequester.getInstance().logout(new LogoutListener() {
            @Override
            public void offLine() {
                log("");
                listener.onLogoutResult(false);
            }

            @Override
            public void onFail(String error, String errorMsg) {
                log("");
                listener.onLogoutResult(false);
                AccountUtil.getInstance().showToastOnUi(AccountUtil.getInstance().getStringByName(""));
                LoginTracker.reportEvent(ByteDecoder.decode(new byte[]{}, new byte[]{}));
            }

            @Override
            public void onSuccess(LoginResultBean loginResultBean) {
                log("");
                AccountManager.getInstance().logout();
                listener.onLogoutResult(true);
                listener.onLogoutSuccess();
                LoginTracker.reportEvent(ByteDecoder.decode(new byte[]{}, new byte[]{}));
            }
        });
    }


    /**
     * 登录API，已有token时使用token登录
     */
    public void loginWithOpenId(@NonNull String loginType, @Nullable String openId, @Nullable String unionId, @NonNull LoginListener loginListener) {
        // The log records only whether a union ID was given, never its value.
        log(loginType + " openId:" + openId + " unionPassword:" + (TextUtils.isEmpty(unionId) ? "" : "***") + " needUI:" + loginListener.isNeedUI());

        String currentToken = AccountManager.getInstance().getToken();
        // A stored token overrides the requested type. The login goes through ATM with the token
        // as union ID; openId is kept and the caller's unionId is not used.
        if (TextUtils.isEmpty(currentToken)) {
            startLogin(loginType, openId, unionId, loginListener);
        } else {
            startLogin(LoginFormat.ATM.getLoginType(), openId, currentToken, loginListener);
        }
    }

    /**
     * 处理用户离线
     */
    public void handleOffLine() {
        // The flag and local account are cleared even when no adapter exists. The offline notice
        // goes to the listener attached to the latest adapter, whether set by startLogin or
        // getVerifyCode, and then to the login view.
        loggingIn = false;
        AccountManager.getInstance().logout();
        if (currentAdapter == null) {
            log(" 登录adapter不存在, 不处理离线问题失败");
            return;
        }
        currentAdapter.getGameCallback().onOffline();
        LoginViewHelper.notifyOffline(currentAdapter.getGameCallback());
        LoginTracker.reportEvent(ByteDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only to the most recent adapter and are ignored before any login
        // has started.
        if (currentAdapter != null) {
            currentAdapter.doActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 按登录类型登录，已有token时使用token登录
     */
    public void loginWithDefaultType(@NonNull String loginType, @NonNull LoginListener loginListener) {
        // Passes empty openId and unionId but still goes through the stored-token check, so an
        // existing token wins over loginType.
        loginWithOpenId(loginType, "", "", loginListener);
    }

    /**
     * 显示登录界面
     */
    public void showLoginDialog(@NonNull LoginListener gameCallback) {
        openLoginView(gameCallback);
    }


    /**
     * 编程方式登录，只传入登录类型
     */
    public void loginByType(@NonNull String loginType, @NonNull LoginListener loginListener) {
        // Unlike loginWithDefaultType, this skips the token check and always uses the given type.
        loginWithCredentials(loginType, "", "", loginListener);
    }


    /**
     * API 注销登录
     */
    public void cancelAccount(@NonNull LoginListener listener) {
        log(" 发起注销请求");
        // Each outcome calls onCancelAccountResult (1 on success, 0 otherwise) and then
        // onLogoutResult. Only success clears the local account.
        AccountRequester.getInstance().cancelAccount(new LogoutListener() {
            @Override
            public void offLine() {
                log("");
                listener.onCancelAccountResult(0);
                listener.onLogoutResult(false);
            }

            @Override
            public void onFail(String error, String errorMsg) {
                log(errorMsg + " msg : " + error);
                listener.onCancelAccountResult(0);
                listener.onLogoutResult(false);
                AccountUtil.getInstance().showToastOnUi(AccountUtil.getInstance().getStringByName(""));
            }

            @Override
            public void onSuccess(LoginResultBean loginResultBean) {
                log(" 注销请求成功");
                AccountManager.getInstance().logout();
                listener.onCancelAccountResult(1);
                listener.onLogoutResult(true);
            }
        });
    }

    /**
     * 取消当前登录
     */
    public void cancelLogin() {
        // Passes the latest adapter's loginServerResultTip to the requester. loggingIn is not
        // cleared here.
        if (currentAdapter == null) {
            log(" 登录adapter不存在，直接登录取消");
            return;
        }
        AccountRequester.getInstance().cancelLogin(currentAdapter.loginServerResultTip);
    }

    /**
     * 编程方式登录，需要传入渠道的openId
     */
    public void loginWithCredentials(@NonNull String loginType, @Nullable String openId, @Nullable String unionId, @NonNull LoginListener loginListener) {
        // Goes straight to startLogin with no stored-token substitution, so it is still subject to
        // the in-progress check.
        startLogin(loginType, openId, unionId, loginListener);
    }

}
