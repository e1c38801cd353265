/*
 * Logs in with a token under the ATM login format, and the format getters all read their values
 * from LoginFormat.ATM. login runs the base login first, then passes the token to loginFromService
 * and reacts to its callbacks. Success is always reported. A failure is reported and the loading
 * view closed only while the adapter is active. Going offline or cancelling only writes a log
 * line.
 */
package com.common.account.adapter;

import callback.LogoutListener;

import com.common.account.bean.LoginResultBean;
import com.common.account.utils.LoginFormat;

public class LoginTokenAdapter extends AbstractLoginAdapter implements AccountLoginAdapterProvider {

    @Override
    public LoginFormat getLoginFormat() {
        return LoginFormat.ATM;
    }

    @Override
    public String loginType() {
        return LoginFormat.ATM.getLoginType();
    }

    @Override
    public int getType() {
        return LoginFormat.ATM.getType();
    }

    @Override
    public int getSubType() {
        return LoginFormat.ATM.getSubType();
    }

    @Override
    public void login(String id, String token) {
        // The base login runs with both id and token before the service request starts.
        super.login(id, token);
        loginFromService(token, new LogoutListener() {
            @Override
            public void onSuccess(LoginResultBean result) {
                log(" 登录成功");
                // Success is notified without checking isActive(), unlike the failure branch
                // below.
                notifyLoginSuccess(result);
            }

            @Override
            public void onFail(String msg, String code) {
                log(" 登录失败 loginFail code" + code + " msg " + msg);
                // When the adapter is no longer active, the failure is only logged and no one is
                // notified.
                if(isActive()){
                    notifyLoginFail(msg,code);
                    finishView( "loading_login_tag");
                }

            }

            @Override
            public void offLine() {
                log(" offLine");
            }

            // Cancelling only logs, so the loading view stays open.
            public void onCancel() {
                log(" onCancel");
            }
        });

    }

}
