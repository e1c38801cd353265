package callback;

import com.common.account.bean.LoginResultBean;

/**
 * Answer of the account server to a login, logout or cancel call.
 */
public interface LogoutListener {
    void offLine();

    void onFail(String msg, String code);

    void onSuccess(LoginResultBean result);
}
