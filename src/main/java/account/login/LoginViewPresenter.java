/*
 * Drives the login UI by showing, refreshing and dismissing DialogManager views keyed by string
 * tags. Each view gets a listener that holds this presenter and the caller's LoginListener. Public
 * entry points mostly post their work to the main thread through AccountUtil.runOnMainThread, and
 * the listener classes reach the package-private helpers. Before a screen opens, its code often
 * replaces the LoginListener's result listener, so the next boolean result updates that screen.
 * Tags are shared with the listener classes and must match exactly: for example, user_security_tag
 * is shown here and dismissed by CancellationListener.
 */
package account.login;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.adapter.LoginAdapterManager;
import com.common.account.utils.AccountUtil;
import com.common.account.utils.LoginFormat;
import com.common.account.utils.LoginTracker;
import com.common.account.view.DialogManager;
import com.common.account.view.LoginViewProvider;

import e0.AccountManager;
import e0.LoginManager;

import codec.ByteDecoder;

import loginpage.LoginPageView;

import callback.ConfirmDialogCallback;
import callback.DialogListenerDefaults;
import callback.LoginListener;
import callback.LoginStateCallback;

/**
 * 登录视图提供者实现类
 */
public class LoginViewPresenter implements LoginViewProvider {

    /**
     * Every tag below is shown and dismissed through this DialogManager singleton, and the
     * listener classes reach it through this field.
     */
    final DialogManager dataStore = DialogManager.getInstance();
    final LoginManager loginManager = LoginManager.getInstance();

    /**
     * 显示用户中心页面
     */
    @Override
    public void showUserCenter(LoginListener ms) {
        AccountManager accountManager = AccountManager.getInstance();
        // Only login state 1 opens the user center; any other state just writes a log entry.
        if (accountManager.getLoginState() == 1) {
            AccountUtil.runOnMainThread(() -> bindUserSecurityListeners(ms));
        } else {
            log(" \u663e\u793a\u7528\u6237\u4e2d\u5fc3\uff0c\u7528\u6237\u672a\u767b\u5f55\uff01");
        }
    }

    private void bindUserSecurityListeners(LoginListener ms) {
        // While the user center is open, a true result refreshes its data through
        // refreshUserCenterData.
        ms.setResultListener(this::refreshUserCenterData);
        //监听用户中心事件回调
        dataStore.show("user_security_tag", "", new UserCenterListener(this, ms));
    }

    /**
     * 显示Token过期弹框页面
     */
    @Override
    public void showTokenExpiredDialog(LoginListener ms) {
        log(" \u663e\u793aToken\u8fc7\u671f\u5f39\u6846");
        AccountUtil.runOnMainThread(() -> showOffsiteLogin(ms));
    }

    private void showOffsiteLogin(LoginListener ms) {
        //监听异地登录事件回调
        dataStore.show("login_offsite_tag", "", new LogoutListener(this, ms));
    }

    /**
     * 关闭邮箱登录页
     */
    @Override
    public void showEmailLoginPage() {
        // Despite its name, this only dismisses the email page together with the loading and
        // status views, and it does so on the main thread.
        clearTagsAsync("email_login_tag", "loading_login_tag", "login_status_tag");
    }

    /**
     * 关闭手机登录页
     */
    @Override
    public void showPhoneLoginPage() {
        clearTagsAsync("phone_login_tag", "loading_login_tag", "login_status_tag");
    }

    /**
     * The varargs array is captured and dismissed later on the main thread, so callers can return
     * before the views close.
     */
    private void clearTagsAsync(String... tags) {
        AccountUtil.runOnMainThread(() -> removeTags(tags));
    }

    /**
     * 关闭主登录页
     */
    @Override
    public void showMainLoginPage() {
        clearTagsAsync("loading_main_tag", "loading_login_tag", "login_status_tag");
    }

    private void removeTags(String[] ss) {
        dataStore.dismiss(ss);
    }

    /**
     * 显示绑定账号已存在弹框
     */
    @Override
    public void showBindAccountExistsDialog(LoginListener ms) {
        log(" \u663e\u793a\u7ed1\u5b9a\u8d26\u53f7\u5df2\u5b58\u5728\u5f39\u6846");
        // This dismiss runs on the calling thread, before the bind-failed dialog is posted to the
        // main thread.
        dataStore.dismiss("user_security_tag");
        AccountUtil.runOnMainThread(() -> handleExistingAccountBind(ms));
    }

    private void handleExistingAccountBind(LoginListener ms) {
        //监听账号已存在事件回调
        dataStore.show("bind_fail_exist_account", "", new BindAccountListener(this, ms));
    }

    /**
     * 主页面登录
     */
    @Override
    public void showMainLogin(LoginListener ms) {
        AccountUtil.runOnMainThread(() -> startMainLogin(ms));
    }

    private void startMainLogin(LoginListener ms) {
        // Marks the login as started and makes a true result close the main page and loading view;
        // a false result leaves them open.
        ms.setLoginStarted(true);
        ms.setResultListener(this::hideMainLoading);
        //监听主页面登录事件回调
        dataStore.show("loading_main_tag", null, new LoginStatusListener(this, ms));
        log("");
        LoginTracker.reportEvent(ByteDecoder.decode(new byte[]{}, new byte[]{}));
    }

    private void hideMainLoading(boolean flag) {
        if (flag) {
            dataStore.dismiss("loading_main_tag", "loading_login_tag");
        }
    }

    @Override
    public void showLoginState(String currentLoginStatus, LoginStateCallback loginCallback) {
        AccountUtil.runOnMainThread(() -> setLoginStatus(currentLoginStatus, loginCallback));
    }

    private void setLoginStatus(String currentLoginStatus, LoginStateCallback loginCallback) {
        dataStore.show("login_status_tag", currentLoginStatus, loginCallback);
    }

    @Override
    public void showLoading(boolean isShow) {
        AccountUtil.runOnMainThread(() -> updateLoadingState(isShow));
    }

    private void updateLoadingState(boolean isShow) {
        // Showing attaches no callback. Hiding also removes login_status_tag, so a status view
        // opened by showLoginState closes together with loading.
        if (isShow) {
            dataStore.show("loading_login_tag", "", null);
        } else {
            dataStore.dismiss("loading_login_tag", "login_status_tag");
        }
    }

    final void log(String str) {
        AccountUtil.logAccount("LoginViewProviderImpl" + str);
    }

    final void showEmailLogin(LoginListener ms) {
        log(" \u663e\u793a\u90ae\u7bb1\u767b\u5f55\u9875\u9762");
        // Opens the page with argument "0" and then binds it to the email adapter. The adapter
        // receives the LoginListener as its game callback, so its results reach the caller.
        LoginPageView yzlk = dataStore.showPage("email_login_tag", "0");
        AbstractLoginAdapter adapter =
                LoginAdapterManager.getInstance().getAdapter(LoginFormat.EMAIL.getLoginType());
        adapter.setGameCallback(ms);
        yzlk.setLoginAdapter(adapter);
    }

    final void showPhoneLogin(LoginListener ms) {
        log(" \u663e\u793a\u624b\u673a\u53f7\u767b\u5f55\u9875\u9762");
        LoginPageView yzlk = dataStore.showPage("phone_login_tag", "0");
        AbstractLoginAdapter adapter =
                LoginAdapterManager.getInstance().getAdapter(LoginFormat.PHONE.getLoginType());
        adapter.setGameCallback(ms);
        yzlk.setLoginAdapter(adapter);
    }

    private void showLogoutDialog(LoginListener ms) {
        dataStore.show("login_out_tag", "", new CancellationListener(this, ms));
    }


    final void showExitDialog(LoginListener ms) {
        log(" \u663e\u793a\u9000\u51fa\u5f39\u6846");
        AccountUtil.runOnMainThread(() -> showLogoutDialog(ms));
    }

    final void showCancellationPage(LoginListener ms) {
        log(" \u663e\u793a\u6ce8\u9500\u9875\u9762");
        // Until the user confirms, any result only hides loading; onConfirm then replaces this
        // with onCancelResult.
        ms.setResultListener(this::hideLoadingState);
        this.dataStore.show("Cancellation_out_tag", "", new ConfirmDialogCallback() {

            @Override
            public void onConfirm() {
                log(" \u7528\u6237\u786e\u8ba4\u6ce8\u9500");
                showLoading(true);
                // Refers to this anonymous class's own onCancelResult, which dismisses more views
                // than a plain loading hide.
                ms.setResultListener(this::onCancelResult);
                loginManager.cancelAccount(ms);
            }

            @Override
            public void onDisMiss() {
                log(" \u7528\u6237\u53d6\u6d88\u6ce8\u9500");
                dataStore.dismiss("Cancellation_out_tag");
                showUserCenter(ms);
            }

            @Override
            public void onNoUiMiss() {
                DialogListenerDefaults.onNoUiMiss(this);
            }

            private void onCancelResult(boolean isSuccess) {
                showLoading(false);
                if (isSuccess) {
                    // On success, closes the check, confirm and user center views and opens the
                    // success view; on failure they stay open, with loading hidden.
                    dataStore.dismiss("Cancellation_Check_tag", "Cancellation_out_tag", "user_security_tag");
                    dataStore.open("cancellation_success_tag");
                }
            }
        });
    }

    /**
     * Ignores the flag, so loading is hidden on success and on failure alike.
     */
    private void hideLoadingState(boolean isSuccess) {
        showLoading(false);
    }

    private void refreshUserCenterData(boolean flag) {
        if (flag) {
            log(" \u66f4\u65b0\u7528\u6237\u4e2d\u5fc3\u6570\u636e");
            dataStore.refresh("user_security_tag");
        }
    }
}
