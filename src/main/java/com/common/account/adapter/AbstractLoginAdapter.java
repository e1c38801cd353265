/*
 * Base class for one login channel. A subclass starts its provider's sign-in in login, then sends
 * the identity it gets to the account server through loginFromService or loginSfFromService.
 * Server replies arrive on loginServerResultTip, which shows a success or failure status view;
 * dismissing that view calls notifyLoginSuccess or notifyLoginFail, and cancellation goes through
 * notifyLoginCancel. Each of these ends in notifyLoginProcessDone, which reports to the game's
 * LoginListener and then to the optional LogoutCallback. setGameCallback must be called before any
 * of this runs, because loginGameCallback is used without a null check in notifyLoginProcessDone,
 * the server requests, showToast and the loading and state views.
 */
package com.common.account.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.account.bean.LoginIconBean;
import com.common.account.bean.LoginResultBean;
import com.common.account.utils.AccountRequester;
import com.common.account.utils.AccountUtil;
import com.common.account.utils.LoginFormat;
import com.common.account.utils.LoginTracker;
import com.common.account.view.LoginViewHelper;
import com.common.common.UserAppHelper;
import com.common.common.net.NetworkUtil;

import e0.AccountManager;

import java.util.HashMap;

import callback.Callback;
import callback.LoginListener;
import callback.LogoutCallback;
import callback.LogoutListener;

/**
 * @description: AbstractLoginAdapter
 **/
public abstract class AbstractLoginAdapter {

    /**
     * Server error code for which showFailStatusView skips the failure view and the game callback;
     * it closes the login view and reports false only to loginDoneCallback.
     */
    private static final String TOURIST_BIND_FAIL = "-4";

    protected LoginListener loginGameCallback;
    //设置提供给SDK内部调用的回调
    protected LogoutCallback loginDoneCallback;
    protected Activity mActivity;
    //控制是否可以处理handleActResult
    private boolean canReceiveActResult = false;
    //登录loading状态
    protected static final String UI_LOGIN_STATE_LOADING = "0";
    //登录成功状态
    protected static final String UI_LOGIN_STATE_SUS = "1";
    //登录失败状态
    protected static final String UI_LOGIN_STATE_FAIL = "2";

    /**
     * 第一步：
     *
     * 类型，登录类型
     * */
    public abstract LoginFormat getLoginFormat();

    /**
     * 第二步：（phone 登录需要）
     *
     *  获取验证码
     */
    public void getVerifyCode(String phone){}

    /**
     * 第三步：
     *
     * 点击Button 进行登录
     * @param uId 用户ID
     * @param extra 额外参数
     * */
    public void login(String uId, String extra) {
        // Arms doActivityResult so that one activity result is forwarded per login call;
        // subclasses call super to get this and the tracking.
        canReceiveActResult = true;
        //打点统计
        LoginTracker.reportName(getLoginFormat().getLoginName());
    }

    /**
     * @description: (可选) 登入前，若需要在主线程 初始化，可以实现
     **/
    public void init(Application app){};

    /**
     * @description: id图片填充
     **/
    public LoginIconBean getIconBean() {
        return null;
    }

    public void setGameCallback(LoginListener gameCallback) {
        this.loginGameCallback = gameCallback;
    }

    public void setLoginDoneCallback(LogoutCallback loginDoneCallback) {
        this.loginDoneCallback = loginDoneCallback;
    }

    public void closeView() {
        notifyLoginCancel("login cancel");
    }

    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is cleared before dispatch, so a second result after the same login, or a
        // result with no login before it, is dropped.
        if (canReceiveActResult) {
            canReceiveActResult = false;
            onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * @description: 某些adapter 需要再Activity 的某个阶段进行初始化操作
     * 初始化需要在主线程
     **/
    public  void onActivityPreCreated(@NonNull Activity activity,
                                      @Nullable Bundle savedInstanceState){}

    /**
     * @description: 拉起登入类型后，回调结果
     **/
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public LoginListener getGameCallback(){
        return this.loginGameCallback;
    };

    /**
     * @description: 登入通道
     **/
    public int getType() {
        // Type, sub type and login type all come from getLoginFormat, which also supplies the
        // AccountLoginAdapterProvider values for implementing subclasses.
        return getLoginFormat().getType();
    }

    /**
     * @description: 登入通道的子类型
     **/
    public int getSubType() {
        return  getLoginFormat().getSubType();
    };

    /**
     * @description: 登入通道子类型
     **/
    public String loginType() {
        return getLoginFormat().getLoginType();
    }

    /**
     * @description: 登入通道 打印日志
     **/
    public void log(String msg){
        AccountUtil.logAccount("ILoginAdapter " + msg);
    }

    /**
     * @notifyLoginCancel
     * 登录被取消
     **/
    protected void notifyLoginCancel(String msg) {
        log("loginCancel msg:" + msg);
        // Hides loading and reports false to both completion callbacks before the game's onCancel,
        // which always receives 0.
        showLoading(false);
        notifyLoginProcessDone(false);
        //给CP 回调
        if(loginGameCallback != null){
            loginGameCallback.onCancel(0);
        }
        //上报打点
        LoginTracker.reportError(getLoginFormat().getLoginName(),msg);
    }

    /**
     * @notifyLoginFail
     * 登录失败
     **/
    protected void notifyLoginFail(String msg, String code) {
        //执行登录完成回调
        notifyLoginProcessDone(false);
        //给业务方回调
        if(loginGameCallback != null){
            // No loading is hidden here, because showFailStatusView has already done that before
            // this runs from its dismiss callback.
            loginGameCallback.onFail(code, msg);
        }
        //上报打点
        log("loginFail 打点统计，登录失败");
        LoginTracker.reportNameError(getLoginFormat().getLoginName(),msg);
    }

    /**
     * @notifyLoginSuccess
     * 登录成功
     **/
    protected void notifyLoginSuccess(LoginResultBean result) {
        // The result is saved to AccountManager before any callback fires, so listeners can read
        // the new login state from it.
        AccountManager.getInstance().saveLoginResult(result);
        //执行登录完成回调
        notifyLoginProcessDone(true);
        //给业务方回调
        if(loginGameCallback != null){
            loginGameCallback.onSuccess();
        }
        log("loginSus 打点统计，登录成功");
        //上报打点
        LoginTracker.reportLoginSuccess(getLoginFormat().getLoginName(),result);
    }

    /**
     * @notifyLoginProcessDone
     * 登录流程完毕回调
     **/
    private void notifyLoginProcessDone(boolean success){
        //给CP client 回调结果
        loginGameCallback.onProcessDone(success);

        //给CP SDK 回调结果
        if(loginDoneCallback != null){
            // loginGameCallback is required here while loginDoneCallback is optional; the game
            // callback is told first.
            loginDoneCallback.onResult(success);
        }
    }


    /**
     * Builds the login request from the adapter's type and sub type plus openId and unionPassword,
     * adding the stored user id only when the game callback asks for it. The request is sent only
     * if the network check passes; otherwise the listener's onFail receives code -1.
     */
    protected void loginFromService(String openId, String param,
                                    LogoutListener serviceResultTip) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", getType());
        map.put("subType", getSubType());
        map.put("openId", openId);
        map.put("unionPassword", param);
        if (loginGameCallback.needUserId()){
            map.put("userId",AccountManager.getInstance().getUserId());
        }

        if (hasNetWork(serviceResultTip)) {
            AccountRequester.getInstance().requestLogin(map, serviceResultTip);
        }
    }

    protected void loginFromService(String token, LogoutListener serviceResultTip) {
        // A token alone is sent as unionPassword with an empty openId.
        loginFromService("", token, serviceResultTip);
    }

    protected void loginFromService(LogoutListener serviceResultTip) {
        loginFromService("", "", serviceResultTip);
    }

    /**
     * Adds type, sub type and the optional userId into the caller's own map, and always reports to
     * loginServerResultTip, so the result goes through the standard success and failure views.
     */
    protected void loginSfFromService(HashMap<String,Object> param){
        param.put("type", getType());
        param.put("subType", getSubType());
        if (loginGameCallback.needUserId()){
            param.put("userId",AccountManager.getInstance().getUserId());
        }

        if (hasNetWork(loginServerResultTip)) {
            AccountRequester.getInstance().requestLogin(param, loginServerResultTip);
        }
    }

    /**
     * Sends only openId and type, with no sub type or user id, to request a verification code for
     * the given number.
     */
    protected void getYzmFromService(String number, LogoutListener serviceTip){
        log("LoginServerResult " + serviceTip.getClass().getSimpleName());
        HashMap<String, Object> map = new HashMap<>();
        map.put("openId", number);
        map.put("type", getType());

        if (hasNetWork(serviceTip)) {
            AccountRequester.getInstance().requestVerifyCode(map, serviceTip);
        }

    }
    protected boolean hasNetWork(LogoutListener serviceResultTip) {
        boolean hasNetwork= NetworkUtil.isNetworkAvailable(UserAppHelper.getApplication());

        // When offline, the toast and the loading reset happen here, and the listener's onFail
        // gets its network error message with code -1. With loginServerResultTip this ends in a
        // failure view whose text starts with service: -1:.
        if(!hasNetwork){
            //网络异常，消失动画
            showToast("jh_net_error_code");
            showLoading(false);
            serviceResultTip.onFail("网络异常", "-1");
        }
        return  hasNetwork;
    }

    /**
     * Example: msg timeout and code 500 give service: 500: timeout.
     */
    protected String getServiceFailMsg(String msg, String code) {
        return String.format("service: %s: %s", code, msg);
    }

    protected void showToast(String msg) {
        // A toast is shown only while both the login dialog and the game's view are showing; msg
        // is a string resource name resolved through getStringByName.
        if (!LoginViewHelper.isDialogShowing() || !loginGameCallback.isShowing()) {
            //页面已经关闭，不展示
            return;
        }
        AccountUtil.getInstance().showToastOnUi(AccountUtil.getInstance().getStringByName(msg));
    }


    /**
     * Keeps the first usable activity: once mActivity is set it is never replaced, and a null or
     * finishing launch context leaves it unset. The launch context is cast to Activity.
     */
    protected void loadActivity() {
        if (mActivity != null) {
            return;
        }

        Activity activity = (Activity) UserAppHelper.getInstance().getLaunchContext();
        if (activity != null && !activity.isFinishing()) {
            mActivity = activity;
        }
    }

    /**
     * @showLoginState (隐藏了dialog)
     * 展示不同状态 用户ui
     **/
    protected void showLoginState(String state) {
        showLoginState(state, null);
    }

    protected void showLoginState(String state, Callback dismissCallback) {
        // The game callback's isShowing state is passed along so LoginViewHelper can decide
        // whether a UI is drawn; dismissCallback may be null.
        LoginViewHelper.showState(loginGameCallback.isShowing(),state, dismissCallback);
    }

    /**
     * @description: ui loading 展示/关闭
     **/
    protected void showLoading(boolean dismiss) {
       LoginViewHelper.setLoadingVisible(loginGameCallback.isShowing(),dismiss);
    }

    /**
     * 界面所在的 Activity 仍然存活
     */
    protected boolean isActive() {
        return AccountUtil.getTopActivity() != null;
    }

    protected void finishView(String tag) {
        // The tag is not used; only the loading indicator is hidden.
        showLoading(false);
    }

    protected void showView(String tag, String state, Callback callback) {
        // Any state other than exactly success, including null, shows the failure state.
        showLoginState("success".equals(state) ? UI_LOGIN_STATE_SUS : UI_LOGIN_STATE_FAIL, callback);
    }

    protected void notifyClose() {
        LoginViewHelper.hideLoginView(loginGameCallback);
    }

    // 内部控制流程
    protected void showFailStatusView(String msg, String code) {
        // Loading, status and the loading dialog are all reset before either branch, so neither
        // path leaves a stale indicator.
        showLoading(false);
        LoginViewHelper.resetStatus();
        LoginViewHelper.dismissLoading();

        if(TOURIST_BIND_FAIL.equals(code)){
            //游客绑定失败，直接取消登录
            LoginViewHelper.hideLoginView(loginGameCallback);
            //执行登录完成回调
            if(loginDoneCallback != null){
                loginDoneCallback.onResult(false);
            }
        }else {
            log("showFailStatusView");
            // The game is told of the failure only from this callback; onNoUiMiss routes to the
            // same handler, so notifyLoginFail runs on either path.
            showLoginState(UI_LOGIN_STATE_FAIL, new Callback() {
                @Override
                public void onDisMiss() {
                    notifyLoginFail(msg,code);
                }
                @Override
                public void onNoUiMiss() {
                    onDisMiss();
                }
            });
        };

    }

    // 内部控制流程
    protected void showSuccessStatusView(LoginResultBean bean) {
        log("showSuccessStatusView");
        // Success is reported through the same dismiss path, and the status view is dismissed
        // before notifyLoginSuccess saves the result.
        showLoginState(UI_LOGIN_STATE_SUS, new Callback() {
            @Override
            public void onDisMiss() {
                LoginViewHelper.dismissStatus();
                notifyLoginSuccess(bean);
            }
            @Override
            public void onNoUiMiss() {
                onDisMiss();
            }
        });
    }

    /**
     * Shared listener for server login replies, created per adapter instance. offLine only hides
     * loading and notifies no callback, so the game sees neither success nor failure for it.
     */
    public final LogoutListener loginServerResultTip = new LogoutListener() {

        @Override
        public void offLine() {
            log(" offLine");
            showLoading(false);
        }

        @Override
        public void onSuccess(LoginResultBean bean) {
            showLoading(false);
            showSuccessStatusView(bean);
        }

        @Override
        public void onFail(String msg, String code) {
            showLoading(false);
            log("loginFail code" + code + " msg " + msg);
            // The raw code is passed through so that TOURIST_BIND_FAIL can be recognized, while
            // getServiceFailMsg reformats the message.
            showFailStatusView(getServiceFailMsg(msg, code), code);
        }
    };

}
