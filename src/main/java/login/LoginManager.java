/*
 * Coordinates account login, binding, logout and account cancellation for the app, as one
 * process-wide singleton. Entry points such as login, noUiLogin and loginWithAdapter pick a
 * LoginAdapter from the registry by login type. The outcome comes back through the onLoginSuccess,
 * onLoginFail, onBind*, onTokenExpired and onUpgradeSuccess callbacks, which update the in-memory
 * loginData and the token and user-info JSON kept in LocalStorage. Dialogs are opened and closed
 * by string tag through DialogHelper, and its UI-enabled flag decides between the dialog path and
 * the silent path. Each outcome is reported to EventReporter, indexed into eventNames, and to
 * LoginStatistics.
 */
package login;

import listener.AccountActionListener;
import listener.AccountCallback;
import listener.ActivityResultCallback;
import listener.ConfirmListener;
import listener.GameInfoCallback;
import listener.LoginActionListener;
import listener.ReLoginListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.ActivityTracker;

import com.common.account.bean.LoginAccountInfo;
import com.common.account.bean.LoginDateBean;
import com.common.account.bean.LoginKey;
import com.common.account.bean.LoginResultBean;
import com.common.account.utils.LoginFormat;
import com.common.common.EventReporter;
import com.common.common.login.UserInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import core.ConfigManager;
import core.LoginKeyReader;
import core.LoginService;
import core.UserStore;

import adapter.LoginAdapter;
import adapter.LoginContent;
import adapter.LoginDialog;
import adapter.ValueLoginAdapter;

import helper.DialogHelper;
import helper.LoginAdapterRegistry;

import util.LocalStorage;
import util.LoginTypeResolver;

public class LoginManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile LoginManager instance;
    private DialogHelper dialogHelper = null;
    private LoginAdapterRegistry adapterRegistry = new LoginAdapterRegistry();
    /**
     * Per-login-type app keys, filled at most once by initAppKeys and keyed by LoginFormat
     * login-type strings.
     */
    private HashMap<String, LoginKey> loginKeys = new HashMap<>();
    private LoginContent popup;
    private String defaultLoginType = "4";
    private LoginDialog userInfoDialog;
    private int pendingCount = 0;
    /**
     * Type of the last login started; later success, cancel and fail events report this value, and
     * "-1" is the starting value.
     */
    private String currentLoginType = "-1";
    private boolean isPhoneLogin = false;
    /**
     * Set by onLoginSuccess when the new result's user id matches the id known before the result
     * was applied.
     */
    private boolean isSameUser = false;
    public LoginDateBean loginData;
    /**
     * Receives the next onActivityResult exactly once; login and noUiLogin clear it before
     * starting.
     */
    private LoginAdapter pendingCallback;
    private LoginDialog cancellationDialog;
    private UserStore userStore = new UserStore();
    /**
     * Lazily loaded from UserStore by getToken as a fallback source of token and userId; cleared
     * on login success and by clearLoginInfo.
     */
    private Map<String, Object> cacheMap;

    /**
     * Guards against re-entrant login and drives getLoginState; each success, fail, cancel or
     * missing-adapter path resets it.
     */
    private boolean loggingIn = false;

    private LoginManager() {
        dialogHelper = new DialogHelper();
    }

    /**
     * Double-checked locking: only the first caller takes the lock and builds the instance.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    private void log(String msg) {
        ConfigManager.log("DAULoginManager ---" + msg);
    }

    public UserInfo getUserInfo() {
        return userStore.getUserInfo();
    }

    /**
     * When loginData is null, this parses the stored user-info JSON on every call without caching
     * the result, and it returns null if nothing is stored. It returns null too when the token is
     * empty, because getUserInfoJson then yields "".
     */
    public LoginDateBean getLoginData() {
        if (loginData == null) {
            String str = getUserInfoJson();
            if (!TextUtils.isEmpty(str)) {
                return new Gson().fromJson(str, LoginDateBean.class);
            }
        }
        return loginData;
    }

    public String getUserInfoJson() {
        log("getUsrInfo : " + loginData);
        String json = "";
        // Without a token no user info is returned, even if stale JSON is still stored, because
        // clearLoginInfo empties the token but leaves the JSON.
        if (TextUtils.isEmpty(getToken()))
            return json;
        if (loginData != null) {
            try {
                Gson gson = new Gson();
                json = gson.toJson(loginData);
                return gson.toJson(loginData);
            } catch (Exception e) {
                return "";
            }
        } else
            json = LocalStorage.getInstance().getString("dbt_login_userInfo", "");
        return json;
    }

    /**
     * The stored token wins; only when it is empty is the UserStore cache consulted. That cache is
     * read once, while cacheMap is null, and reused after that.
     */
    public String getToken() {
        String str = LocalStorage.getInstance().getString("dbt_login_token", "");
        if (TextUtils.isEmpty(str)) {
            if (cacheMap == null) {
                cacheMap = userStore.readCache();
            }
            Object value = cacheMap.get("token");
            if (value != null) {
                return value.toString();
            }
        }
        // The token itself is never logged, only "***" when one is present.
        this.log("获取缓存token：" + (TextUtils.isEmpty(str) ? "" : "***"));
        return str;
    }

    /**
     * Lookup order is in-memory loginData, then stored JSON, then the cache map. The cache map is
     * used only if getToken already loaded it, and is never loaded here.
     */
    public String getUserId() {
        log(" getUserId");
        String userId = "";
        if (loginData != null) {
            userId = loginData.getUserId();
        } else {
            String json = LocalStorage.getInstance().getString("dbt_login_userInfo", "");
            if (!TextUtils.isEmpty(json)) {
                LoginDateBean bean = (new Gson()).fromJson(json, LoginDateBean.class);
                if (bean == null) {
                    return userId;
                }
                userId = bean.getUserId();
            } else {
                if (cacheMap != null) {
                    Object o = cacheMap.get("userId");
                    if (o != null) {
                        userId = (String) o;
                    }
                }
            }
        }
        return userId;
    }

    /**
     * Reflects only in-memory loginData; after a restart with only stored data this returns an
     * empty list until a login result arrives.
     */
    public List<LoginAccountInfo> getAccountInfos() {
        if (loginData != null) {
            return loginData.getAccountInfo();
        }
        return new ArrayList<>();
    }

    /**
     * Returns the dialog helper's UI-enabled flag; noUiLogin and loginWithAdapter switch it off,
     * so later calls take the silent branches.
     */
    public boolean isLoginDialogShown() {
        return dialogHelper.isUiEnabled();
    }

    public void setPendingCallback(LoginAdapter pendingCallback) {
        this.pendingCallback = pendingCallback;
    }

    public LoginAdapter getPendingCallback() {
        LoginAdapter cb = pendingCallback;
        if (cb != null) {
            return cb;
        }
        return null;
    }

    public boolean isSameUserFlag() {
        return isSameUser;
    }

    public void clearUserStore() {
        userStore.clear();
    }

    /**
     * Keys are needed only when at least one of the two keyed login types is configured. They are
     * read from the current activity only while neither type already has a key, so repeated logins
     * do not re-read them.
     */
    public void initAppKeys() {
        List<String> logins = ConfigManager.getInstance().getLoginTypes();
        if (!(logins.contains(LoginFormat.WT.getLoginType()) || logins.contains(LoginFormat.QQ.getLoginType()))) {
            log(" 未配置 QQ 或微信  不取key");
            return;
        }
        if (!loginKeys.containsKey(LoginFormat.WT.getLoginType()) && !loginKeys.containsKey(LoginFormat.QQ.getLoginType())) {
            log(" initAppKey for wt  qq");
            Map<String, LoginKey> localKeys = LoginKeyReader.readKeys(ActivityTracker.getInstance().getCurrentActivity());
            Set<String> keySet = localKeys.keySet();
            // Only the two recognised entry names are mapped onto LoginFormat types; any other
            // entries are ignored.
            for (String key : keySet) {
                LoginKey lk = localKeys.get(key);
                if ("Wechat".equals(key)) {
                    loginKeys.put(LoginFormat.WT.getLoginType(), lk);
                    log(" initAppKey wechat:" + lk.toString());
                } else if ("QQ".equals(key)) {
                    loginKeys.put(LoginFormat.QQ.getLoginType(), lk);
                    log(" initAppKey QQ:" + lk.toString());
                }
            }
        }

    }

    /**
     * The loggingIn check makes a second call a no-op while a login is running. If no activity is
     * available the method returns before setting the flag.
     */
    public void login() {
        if (loggingIn) return;
        log(" login ：调用登录");
        final Activity activity = currentActivity();
        if (activity == null) {
            return;
        }
        loggingIn = true;
        pendingCallback = null;
        initAppKeys();
        // The token check and dispatch run on the UI thread: no token opens the login page, a
        // stored token goes straight to automatic login.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(getToken())) {
                    showLoginPage(false);
                } else {
                    loginAtm();
                    log(" login ：自动登录");
                }
            }
        });

    }

    /**
     * skipAuto is true when switching accounts and removes the TU type from the offered options.
     */
    public void showLoginPage(boolean skipAuto) {
        loggingIn = true;
        // Copied into a new list so that removing TU does not change the list held by
        // ConfigManager.
        List<String> logins = new ArrayList<>(ConfigManager.getInstance().getLoginTypes());
        log(" 配置登录类型：" + logins);
        log("0：游客，1：手机，2：邮箱，3：QQ，4：微信，5：fb，6：line ,7: 谷歌,8: 谷歌游戏");
        // With no configured types there is nothing to offer, so the login flag is released
        // immediately.
        if (logins.isEmpty()) {
            loggingIn = false;
            return;
        }
        if (skipAuto) {
            logins.remove(LoginFormat.TU.getLoginType());
        }

        if (isLoginDialogShown()) {
            dialogHelper.show("loading_main_tag", logins.toString(), loginListener);
            log(" 统计打点 ：展示登录页面");
            reportEvent(0);
        } else {
            // In no-UI mode the adapter key is the list's toString form. For example, a list
            // holding only "1" is looked up as "[1]".
            LoginAdapter adapter = adapterRegistry.getAdapter(logins.toString());
            if (adapter != null) {
                adapter.login("", "");
            }
        }
    }

    /**
     * Dialog listener: a chosen type starts a login with a null token, and dismissing the dialog
     * counts as a cancel.
     */
    public LoginActionListener loginListener = new LoginActionListener() {
        @Override
        public void onLogin(Context context, String loginType) {
            log("点击登录" + loginType);
            startLogin(null, loginType);
        }

        @Override
        public void onDisMiss() {
            log(" 取消登录");
            notifyCancelLogin();
        }

        @Override
        public void onNoUiMiss() {

        }
    };

    public void closeLogin() {
        notifyCloseBind("0");
    }

    /**
     * Unlike notifyCloseLogin, this reports the dialog-cancel event only in UI mode and also tells
     * LoginStatistics about the cancel.
     */
    public void notifyCancelLogin() {
        log(" notifyCancelLogin");
        dismissDialogs("loading_main_tag");
        if (isLoginDialogShown()) {
            log(" 统计打点 ：取消登录框");
            reportEvent(1);
        }
        loggingIn = false;
        LoginStatistics.getInstance().notifyLoginCancel();
    }

    /**
     * Reports event 4 with the type recorded by startLogin, and does not notify LoginStatistics.
     */
    public void notifyCloseLogin() {
        log(" notifyCloseLogin");
        loggingIn = false;
        closeDialogTag("loading_main_tag");
        log(" 统计打点 ：取消登录");
        reportEventSimple(4, currentLoginType);
    }

    public void notifyCloseBind(String bind) {
        log(" notifyCloseBind");
        closeDialogTag("user_security_tag");
        LoginStatistics.getInstance().notifyUnbindResult(bind);
    }

    private void closeDialogTag(String tag) {
        dialogHelper.close(tag);
    }

    private void dismissDialogs(String... dialogs) {
        dialogHelper.dismiss(dialogs);
    }


    /**
     * Automatic login passes the stored token to the ATM-type adapter.
     */
    public void loginAtm() {
        if (currentActivity() == null) {
            return;
        }
        startLogin(getToken(), LoginFormat.ATM.getLoginType());
    }

    /**
     * currentLoginType is recorded before the start event so that the later success or fail report
     * carries the same type. With no adapter for the type the login flag is released, since no
     * callback will arrive.
     */
    private void startLogin(String token, String loginType) {
        log(" login --- >");
        LoginAdapter adapter = adapterRegistry.getAdapter(loginType);
        log("type:" + loginType + " login adapter:" + adapter);
        if (adapter != null) {
            adapter.login("", token);
            log(" 统计打点 ：登录");
            currentLoginType = loginType;
            reportEventSimple(2, loginType);
        } else {
            loggingIn = false;
        }
    }

    /**
     * 静默登录
     */
    public void noUiLogin(final String loginType, final boolean closeATM) {
        // Turning UI off here affects every later isLoginDialogShown check until something
        // re-enables it.
        loggingIn = true;
        dialogHelper.setUiEnabled(false);
        final Activity activity = currentActivity();
        if (activity == null) {
            loggingIn = false;
            return;
        }
        pendingCallback = null;
        initAppKeys();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String token = getToken();
                // A stored token triggers automatic login unless closeATM forces the given type to
                // be used instead.
                if (!TextUtils.isEmpty(token) && !closeATM) {
                    loginAtm();
                } else {
                    log(" noUiLogin --- >");
                    LoginAdapter adapter = getLoginAdapter(loginType);
                    log("type:" + loginType + " login adapter:" + adapter);
                    if (adapter != null) {
                        adapter.login("", getToken());
                        log(" 统计打点 ：无界面登录");
                        currentLoginType = loginType;
                        reportEventSimple(2, loginType);
                    }
                }
            }
        });
    }

    /**
     * 静默登录
     */
    public void loginWithAdapter(String loginType, String clientId, String openId) {
        // Runs on the calling thread and, unlike noUiLogin, does not check for an activity. With
        // no adapter, loggingIn stays set.
        loggingIn = true;
        dialogHelper.setUiEnabled(false);
        LoginAdapter adapter = adapterRegistry.getAdapter(loginType);
        if (adapter != null) {
            currentLoginType = loginType;
            reportEventSimple(2, loginType);
            // For type "-1" the stored token is passed in place of openId.
            adapter.login(clientId, TextUtils.equals("-1", loginType) ? getToken() : openId);
        }
    }

    public LoginAdapter getLoginAdapter(String loginType) {
        return adapterRegistry.getAdapter(loginType);
    }


    /**
     * 绑定/更换成功
     */
    public void onBindResult(LoginResultBean loginResultBean, String oldLoginType, boolean isFirst) {
        log(" 更新用户信息 bindSuccess");
        loginData = loginResultBean.getData();
        if (loginData != null) {
            if (!TextUtils.isEmpty(loginData.getToken())) {
                LocalStorage.getInstance().putString("dbt_login_token", loginData.getToken());
            }
            try {
                Gson gson = new Gson();
                String loginDateJson = gson.toJson(loginData);
                LocalStorage.getInstance().putString("dbt_login_userInfo", loginDateJson);
            } catch (Exception e) {
                log(" Exception : " + e);
            }
        }
        loggingIn = false;
        if (TextUtils.isEmpty(oldLoginType)) {
            log(" 绑定成功 统计打点");
            reportEvent(6);
            LoginStatistics.getInstance().notifyBindResult("1");
        } else {
            log(" 更换成功 统计打点");
            reportBindEvent(8, isFirst, oldLoginType);
            LoginStatistics.getInstance().notifyReplaceResult("1");
        }

        // The open account dialog is refreshed only when there are accounts, an activity is alive,
        // and the dialog has not been dismissed.
        if (getAccountInfos().size() == 0) {
            return;
        }
        if (currentActivity() == null) {
            return;
        }
        if (userInfoDialog != null && !userInfoDialog.isDismissed()) {
            userInfoDialog.refresh("update");
        }
    }

    /**
     * 绑定成功
     */
    public void onLoginResult(LoginResultBean loginResultBean) {
        // A null old type routes this through the first-bind branch of onBindResult.
        onBindResult(loginResultBean, null, false);
    }

    /**
     * 登录成功
     */
    public void onLoginSuccess(LoginResultBean loginResultBean) {
        dismissDialogs("loading_main_tag", "loading_login_tag");
        LoginDateBean data = loginResultBean.getData();
        // getUserId must be read before loginData is replaced, because it still reflects the
        // previous user at this point.
        if (data != null && TextUtils.equals(getUserId(), data.getUserId())) {
            isSameUser = true;
        } else {
            isSameUser = false;
        }
        loginData = data;
        log(" 更新用户信息 loginSuccess : " + loginData);
        if (loginData != null) {
            // Unlike the bind paths, the token is written even when it is empty.
            LocalStorage.getInstance().putString("dbt_login_token", loginData.getToken());
            log(" loginSuccess token : " + (TextUtils.isEmpty(loginData.getToken()) ? "" : "***"));
            try {
                Gson gson = new Gson();
                String loginDateJson = gson.toJson(loginData);
                LocalStorage.getInstance().putString("dbt_login_userInfo", loginDateJson);
            } catch (Exception e) {
                log(" Exception : " + e);
            }
        }
        loggingIn = false;
        log(" 打点统计，登录成功");
        LoginStatistics.getInstance().notifyLoginSuccess();
        reportEventSimple(3, currentLoginType);
        if (userInfoDialog != null && !userInfoDialog.isDismissed()) {
            userInfoDialog.refresh("update");
        }
        dialogHelper.reset();
        // The cache map is emptied but kept non-null, so getToken will not reload the old cache
        // after a fresh login.
        if (cacheMap != null) {
            cacheMap.clear();
        }
        LocalStorage.getInstance().putBoolean("account_login3_success", true);
    }

    /**
     * 登录失败
     */
    public void onLoginFail(String code, String message) {
        log("loginFail 打点统计，登录失败");
        // State 5 adds the failure code to the event as error_msg.
        reportLoginEvent(5, currentLoginType, code);
        LoginStatistics.getInstance().notifyLoginFail(code, message);
        dialogHelper.reset();
        loggingIn = false;
    }

    /**
     * token过期
     */
    public void onTokenExpired() {
        // Clears the session first, so the login() in onReLogin finds no token and shows the login
        // page rather than auto-logging in.
        loggingIn = false;
        log(" token 失效....");
        clearLoginInfo();
        LoginStatistics.getInstance().notifyTokenExpired();
        if (isActivityAlive()) {
            dismissDialogs("user_security_tag", "loading_main_tag");
            // The re-login dialog is shown only while an activity is alive; otherwise the expiry
            // is still reported to LoginStatistics.
            dialogHelper.show("login_offsite_tag", "", new ReLoginListener() {
                @Override
                public void onReLogin() {
                    log(" 重新登录---");
                    login();
                }

                @Override
                public void onDisMiss() {
                    log(" 关闭---");
                }

                @Override
                public void onNoUiMiss() {
                    onDisMiss();
                }
            });
            reportEvent(12);
        }
    }

    /**
     * 升级更新，用户信息
     */
    public void onUpgradeSuccess(LoginResultBean loginResultBean) {
        loginData = loginResultBean.getData();
        log(" 升级更新用户信息 loginSuccess : " + loginData);
        if (loginData != null) {
            LocalStorage.getInstance().putString("dbt_login_token", loginData.getToken());
            log(" loginSuccess token : " + (TextUtils.isEmpty(loginData.getToken()) ? "" : "***"));
            try {
                Gson gson = new Gson();
                String loginDateJson = gson.toJson(loginData);
                LocalStorage.getInstance().putString("dbt_login_userInfo", loginDateJson);
            } catch (Exception e) {

                log(" Exception : " + e);
            }
        }
        LocalStorage.getInstance().putBoolean("account_login3_success", true);
    }

    /**
     * Only adapters of the ValueLoginAdapter kind accept a value; for other types the call does
     * nothing.
     */
    public void setAdapterValue(String loginType, String value) {
        LoginAdapter adapter = adapterRegistry.getAdapter(loginType);
        if (adapter instanceof ValueLoginAdapter) {
            ((ValueLoginAdapter) adapter).setValue(value);
        }
    }

    /**
     * 绑定失败
     */
    public void onBindFail(String message) {
        log(" 绑定失败 统计打点");
        reportEvent(7);
        LoginStatistics.getInstance().notifyBindResult(message);
    }

    /**
     * 更换失败
     */
    public void onChangeFail(String message, boolean isFirst, String oldLoginType) {
        log(" 更换失败 统计打点");
        reportBindEvent(9, isFirst, oldLoginType);
        LoginStatistics.getInstance().notifyReplaceResult(message);
    }

    /**
     * The dialog argument is "showFirst|1" or "showFirst|0"; the returned dialog is kept so later
     * bind results can refresh it.
     */
    public void showUserInfo(boolean showTag) {
        log(" showUserInfo");
        if (currentActivity() == null) {
            return;
        }
        if (getAccountInfos().size() == 0) {
            log(" 未登录");
            return;
        }
        userInfoDialog = (LoginDialog) dialogHelper.show("user_security_tag", "showFirst|" + (showTag ? 1 : 0), accountActionListener);

    }

    /**
     * Handlers for the account dialog, covering switch account, logout, cancellation, bind and
     * unbind.
     */
    public AccountActionListener accountActionListener = new AccountActionListener() {
        @Override
        public void onSwitchAccount() {
            LoginService.getInstance().setSwitchAccount(true);
            // Flags the switch in LoginService, then reopens login without the TU option.
            showLoginPage(true);
        }

        @Override
        public void onCancellation() {
            log(" 点击注销页面");
            showCancellationOf();
        }

        @Override
        public void onLogout() {
            log(" 点击退出登录");
            final Activity activity = currentActivity();
            if (activity == null) {
                return;
            }
            dialogHelper.show("login_out_tag", "", new ConfirmListener() {
                @Override
                public void onConfirm() {
                    log("onConfirm");
                    if (isActivityAlive()) {
                        log(" 开始退出登录");
                        // In UI mode a loading dialog is opened before logout; the logout
                        // callbacks dismiss it again under the same tag.
                        popup = dialogHelper.show("loading_login_tag", "", null);
                        logout();
                    }
                }

                @Override
                public void onDisMiss() {
                    log("onCancel");
                    dismissDialogs("login_out_tag");
                    closeDialogTag("user_security_tag");
                }

                // In no-UI mode logout starts without a loading dialog.
                @Override
                public void onNoUiMiss() {
                    if (isActivityAlive()) {
                        log(" 开始退出登录");
                        logout();
                    }
                }
            });
        }

        @Override
        public void onNoUiMiss() {

        }

        @Override
        public void onDisMiss() {
            log(" 关闭");
            LoginStatistics.getInstance().notifyUserInfoClosed();
        }

        @Override
        public void onBind(String loginType) {
            log(" 点击绑定");
            LoginAdapter loginAdapter = getLoginAdapter(loginType);
            log("type:" + loginType + " login adapter:" + loginAdapter);
            if (loginAdapter != null && isActivityAlive()) {
                // Binding passes the current token so that the new account attaches to the
                // signed-in user.
                loginAdapter.bind("", getToken());
            }

        }

        @Override
        public void onUnbind(String type, String openId, String unionId, String name) {
            LoginAdapter loginAdapter = getLoginAdapter(type);
            log(" 点击解绑/更换");
            // Remembers whether the account being unbound or changed is the PHONE type.
            if (type.equals(LoginFormat.PHONE.getLoginType())) {
                isPhoneLogin = true;

            } else {
                isPhoneLogin = false;
            }
            // The combined id is only used in the log line.
            String id = openId + "," + unionId;
            log("type:" + type + " id:" + id + " login adapter:" + loginAdapter);
            if (loginAdapter != null && currentActivity() != null) {
                loginAdapter.unBind(openId, unionId, name);
            }
        }
    };


    /**
     * Success clears the session and reports event 10. Failure shows a toast and reports event 11,
     * and offline only closes the status dialogs.
     */
    public void logout() {
        LoginService.getInstance().logout(new AccountCallback() {
            @Override
            public void offLine() {
                log("用户离线");
                dismissDialogs("login_status_tag", "loading_login_tag");
            }

            @Override
            public void onFail(String message, String code) {
                log("登出失败");
                dismissDialogs("login_status_tag", "loading_login_tag");
                ConfigManager.getInstance().showToast(ConfigManager.getInstance().getString("jh_dl_fail"));
                reportEvent(11);
            }

            @Override
            public void onSuccess(LoginResultBean data) {
                log("登出成功");
                clearLoginInfo();
                dismissDialogs("login_out_tag", "login_status_tag", "loading_login_tag");
                showLogoutUi();
                reportEvent(10);
            }
        });
    }

    /**
     * LoginStatistics is notified of the logout even when no activity is available, and only the
     * dialog dismissal needs the UI thread.
     */
    public void showLogoutUi() {
        final Activity activity = currentActivity();
        if (activity == null) {
            LoginStatistics.getInstance().notifyLogout();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(" 开始退出登录");
                LoginStatistics.getInstance().notifyLogout();
                dismissDialogs("user_security_tag", "loading_main_tag");
            }
        });
    }

    public DialogHelper getDialogHelper() {
        return dialogHelper;
    }

    /**
     * The token is set to "" rather than removed and the user-info JSON stays in storage. getToken
     * and getUserInfoJson then treat the user as signed out.
     */
    private void clearLoginInfo() {
        log("清除登录信息");
        loginData = null;
        if (cacheMap != null) {
            cacheMap.clear();
        }
        LocalStorage.getInstance().putString("dbt_login_token", "");
    }

    /**
     * Called on a successful unbind. It stores the returned data like onBindResult but reports
     * only the unbind result to LoginStatistics, with no event.
     */
    public void onBindSuccess(LoginResultBean loginResultBean) {
        log(" 更新用户信息 bindSuccess");
        loginData = loginResultBean.getData();
        if (loginData != null) {
            if (!TextUtils.isEmpty(loginData.getToken())) {
                LocalStorage.getInstance().putString("dbt_login_token", loginData.getToken());
            }

            try {
                Gson gson = new Gson();
                String loginDateJson = gson.toJson(loginData);
                LocalStorage.getInstance().putString("dbt_login_userInfo", loginDateJson);
            } catch (Exception e) {

                log(" Exception : " + e);
            }
        }
        loggingIn = false;
        log(" 解绑成功 ");
        LoginStatistics.getInstance().notifyUnbindResult("1");
        if (getAccountInfos().size() == 0) {
            return;
        }
        if (currentActivity() == null) {
            return;
        }
        if (userInfoDialog != null && !userInfoDialog.isDismissed()) {
            userInfoDialog.refresh("update");
        }
    }

    /**
     * The pending callback is used once and then cleared, so a second result is not delivered to
     * the same adapter.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultCallback callback = pendingCallback;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
            pendingCallback = null;
        }

    }

    /**
     * state is an index into eventNames. The resolved type index picks the readable name from
     * loginTypeNames, and -1 gives "auto". For state 3 with exactly one linked account, its
     * non-empty open id is added alongside the user id.
     */
    private void reportLoginEvent(int state, String loginType, String code) {
        Map<String, Object> param = new HashMap<>();
        int type = LoginTypeResolver.getTypeIndex(loginType);
        if (type != -1) {
            param.put("name", loginTypeNames[type]);
        } else
            param.put("name", "auto");

        if (state == 5) {
            param.put("error_msg", code);
        }
        if (state == 3 && loginData != null) {
            param.put("_dbt_user_id", loginData.getUserId());
            if (loginData.getAccountInfo() != null && loginData.getAccountInfo().size() == 1) {
                String openId = loginData.getAccountInfo().get(0).getOpenId();
                if (!TextUtils.isEmpty(openId)) {
                    param.put("_open_id", openId);
                }
            }
        }
        EventReporter.onNewEvent(eventNames[state], param, new int[]{1, 4});
    }

    private void reportEventSimple(int state, String loginType) {
        reportLoginEvent(state, loginType, "");
    }

    /**
     * oldNum carries the previous login type string, and type is 1 or 2 depending on isFirst.
     */
    private void reportBindEvent(int state, boolean isFirst, String oldType) {
        Map<String, Object> param = new HashMap<>();
        param.put("type", isFirst ? 1 : 2);
        param.put("oldNum", oldType);
        EventReporter.onNewEvent(eventNames[state], param, new int[]{1, 4});
    }

    private void reportEvent(int state) {
        EventReporter.onNewEvent(eventNames[state], new int[]{1, 4});
    }

    /**
     * Positions 0 to 12 match the state numbers passed to the report methods, for example 3 for
     * login success and 12 for the token-expired prompt.
     */
    private String[] eventNames = {"dbt_jh_login_dlg_show", "dbt_jh_login_dlg_cancle", "dbt_jh_login_start", "dbt_jh_login_success", "dbt_jh_login_cancle", "dbt_jh_login_failed", "dbt_jh_login_bind_success", "dbt_jh_login_bind_failed", "dbt_jh_login_replace_success", "dbt_jh_login_replace_failed", "dbt_jh_login_out_success", "dbt_jh_login_out_failed", "dbt_jh_login_offsite"};
    /**
     * Indexed by LoginTypeResolver.getTypeIndex in reportLoginEvent.
     */
    private String[] loginTypeNames = {"游客", "手机", "邮箱", "QQ", "微信", "Facebook", "谷歌", "huawei", "Line", "谷歌游戏"};

    /**
     * 上传游戏信息
     */
    public void uploadGameInfo(String key, final String value) {
        log(" 上传游戏信息");
        // Needs in-memory loginData; data kept only in storage is not enough, so the upload fails
        // until a login result arrives.
        if (loginData == null) {
            log(" 本地用户信息为空");
            LoginStatistics.getInstance().notifyUploadFail(key);
            return;
        }
        LoginService.getInstance().uploadGameInfo(key, value, new GameInfoCallback() {

            @Override
            public void onFail(String key) {
                log(" 上传游戏信息失败 key " + key);
                LoginStatistics.getInstance().notifyUploadFail(key);
            }

            @Override
            public void onSuccess(String key, String value) {
                log(" 上传游戏信息成功 key: " + key + ",value: " + value);
                LoginStatistics.getInstance().notifyUploadSuccess(key);
            }
        });
    }

    /**
     * 下拉游戏信息
     */
    public void downloadGameInfo(final String key) {
        log(" 下拉游戏信息 " + key);
        // Same precondition as uploadGameInfo; a failure reports the key with an empty value.
        if (loginData == null) {
            log(" 本地用户信息为空");
            LoginStatistics.getInstance().notifyDownloadFail(key, "");
            return;
        }
        LoginService.getInstance().downloadGameInfo(key, new GameInfoCallback() {

            @Override
            public void onFail(String key) {
                log(" 下拉游戏信息 key " + key);
                LoginStatistics.getInstance().notifyDownloadFail(key, "");
            }

            @Override
            public void onSuccess(String key, String value) {
                log(" 下拉游戏信息 key " + key + ",value " + value);
                LoginStatistics.getInstance().notifyDownloadSuccess(key, value);
            }
        });
    }

    private boolean isActivityAlive() {
        final Activity activity = currentActivity();
        return activity != null && !activity.isFinishing();
    }

    /**
     * On success the session is cleared. In UI mode LoginStatistics gets a success notice and
     * every cancellation, status and account dialog is swapped for the result dialog. In no-UI
     * mode it gets result "1".
     */
    public void startCancellation() {
        log(" 发起注销请求");
        LoginService.getInstance().cancelAccount(new AccountCallback() {

            @Override
            public void onSuccess(LoginResultBean data) {
                log(" 注销申请成功");
                clearLoginInfo();
                if (isLoginDialogShown()) {
                    LoginStatistics.getInstance().notifyCancellationSuccess();
                } else {

                    LoginStatistics.getInstance().notifyCancellationResult("1");
                }
                if (isActivityAlive()) {
                    dismissDialogs("Cancellation_out_tag", "Cancellation_sure_tag", "Cancellation_third_out_tag", "Cancellation_third_sure_tag", "login_status_tag", "user_security_tag", "loading_login_tag");
                    log(" 弹出注销结果页面");
                    dialogHelper.show("cancellation_success_tag", "", null);
                }
            }

            @Override
            public void onFail(String message, String code) {
                log(" 注销申请失败 ： code " + code + " msg : " + message);
                LoginStatistics.getInstance().notifyCancellationResult("0");
                if (isActivityAlive()) {
                    dismissDialogs("login_status_tag", "loading_login_tag");
                    ConfigManager.getInstance().showToast(ConfigManager.getInstance().getString("jh_dl_fail"));
                }
            }

            @Override
            public void offLine() {
                log(" cancellationLogin offLine");
                LoginStatistics.getInstance().notifyCancellationResult("0");
                if (isActivityAlive()) {
                    dismissDialogs("login_status_tag", "loading_login_tag", "Cancellation_out_tag");
                }
            }
        });
    }

    /**
     * Confirming shows a loading dialog before the request, dismissing closes the related dialogs,
     * and no-UI mode sends the request directly.
     */
    private void showCancellationOf() {
        log(" 弹出注销页面");
        if (currentActivity() == null) {
            return;
        }

        cancellationDialog = (LoginDialog) dialogHelper.show("Cancellation_out_tag", "", new ConfirmListener() {
            @Override
            public void onConfirm() {
                log(" 用户确认");
                log(" 弹出状态框");
                popup = dialogHelper.show("loading_login_tag", "", null);
                startCancellation();
            }

            @Override
            public void onDisMiss() {
                log("cancellationLogin onCancel222");
                if (isActivityAlive()) {

                    dismissDialogs("login_status_tag", "Cancellation_out_tag", "Cancellation_third_out_tag");
                    closeDialogTag("user_security_tag");
                }
            }

            @Override
            public void onNoUiMiss() {
                startCancellation();
            }
        });
    }

    /**
     * A finishing activity is treated the same as none, so every caller skips UI work in both
     * cases.
     */
    private Activity currentActivity() {
        Activity activity = (Activity) ActivityTracker.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing())
            return null;
        return activity;
    }

    /**
     * 0: 登录中或无 token，1: 已登录，2: 有 token 但无用户信息
     */
    public int getLoginState() {
        // loggingIn is checked first, so a login in progress reports 0 even when a token and user
        // data exist.
        if (loggingIn) {
            return 0;
        }
        if (!TextUtils.isEmpty(getToken()) && loginData != null) {
            return 1;
        }
        if (!TextUtils.isEmpty(getToken())) {
            return 2;
        }
        return 0;
    }
}
