package com.common.account.bean;

import com.common.account.adapter.AbstractLoginAdapter;

/**
 * One login type the app supports; GameSdk sends the list to the game as JSON.
 */
public class LoginSupportItemInfo {
    private int type;
    private int subType;
    private String loginType;
    // Not part of the JSON: the adapter holds an Activity and listeners.
    private transient AbstractLoginAdapter adapter;

    public void setType(int type) {
        this.type = type;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public AbstractLoginAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(AbstractLoginAdapter adapter) {
        this.adapter = adapter;
    }
}
