package com.common.account.bean;

import androidx.annotation.Keep;

/**
 * Answer of the account server to a login: its data is the logged-in account.
 */
@Keep
public class LoginResultBean {
    private LoginDateBean data;

    public LoginDateBean getData() {
        return data;
    }
}
