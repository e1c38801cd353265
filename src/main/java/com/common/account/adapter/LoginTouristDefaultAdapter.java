/*
 * Logs in under the TU login format, and the format getters all read their values from
 * LoginFormat.TU. login runs the base login and then doLoginServer, which calls loginFromService
 * without a token. On success or failure while the adapter is active, the loading view closes and
 * a "login_status_tag" view shows "success" or "fail". The result is only notified from that
 * view's Callback, either on dismissal or through onNoUiMiss. Going offline or cancelling closes
 * the loading view without notifying any result.
 */
package com.common.account.adapter;

import callback.LogoutListener;
import callback.Callback;

import com.common.account.bean.LoginResultBean;
import com.common.account.utils.LoginFormat;

public class LoginTouristDefaultAdapter extends AbstractLoginAdapter {

    @Override
    public LoginFormat getLoginFormat() {
        return LoginFormat.TU;
    }

    @Override
    public String loginType() {
        return LoginFormat.TU.getLoginType();
    }

    @Override
    public int getType() {
        return LoginFormat.TU.getType();
    }

    @Override
    public int getSubType() {
        return LoginFormat.TU.getSubType();
    }

    @Override
    public void login(final String id, final String unionId) {
        super.login(id, unionId);
        // The unionId only reaches the base login, because the service call here takes no token
        // argument.
        doLoginServer();
    }

    private void doLoginServer() {
        loginFromService(new LogoutListener() {
            @Override
            public void onSuccess(LoginResultBean result) {
                // If the adapter is inactive, nothing is shown and notifyLoginSuccess is never
                // called.
                if(isActive()){
                    finishView("loading_login_tag");
                    showView("login_status_tag",  "success", new Callback() {
                        @Override
                        public void onDisMiss() {
                            log("成功");
                            // Success is notified only after the status view is dismissed, not as
                            // soon as the service replies.
                            notifyLoginSuccess(result);
                        }

                        @Override
                        public void onNoUiMiss() {
                            // This delegates to onDisMiss so that both dismissal paths notify the
                            // result in the same way.
                            onDisMiss();
                        }
                    });
                }
               
            }

            @Override
            public void onFail(final String msg, final String code) {
                if(isActive()){
                    finishView("loading_login_tag");
                    showView("login_status_tag", "fail", new Callback() {
                        @Override
                        public void onDisMiss() {
                            notifyLoginFail(msg, code);
                            // The failure path also calls notifyClose after notifyLoginFail, which
                            // the success path does not do.
                            notifyClose();
                        }

                        @Override
                        public void onNoUiMiss() {
                            onDisMiss();
                        }
                    });
                }
               
            }

            @Override
            public void offLine() {
                log(" offLine");
                // Going offline closes the loading view but reports neither success nor failure.
                finishView( "loading_login_tag");
            }

            public void onCancel() {

                log(" onCancel");
                finishView("loading_login_tag");
            }
        });
    }

}
