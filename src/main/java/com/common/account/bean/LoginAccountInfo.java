/*
 * Bean for one login channel bound to the user: its openId and the server's type/subType pair,
 * plus a loginType string that only the setter fills. @Keep keeps the fields from being stripped
 * or renamed.
 */
package com.common.account.bean;

import androidx.annotation.Keep;

/**
 * One login channel bound to the user.
 */
@Keep
public class LoginAccountInfo {
    private String openId;
    private int type;
    private int subType;
    private String loginType;

    public String getOpenId() {
        return openId;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public String getLoginType() {
        return loginType;
    }

    /**
     * loginType is the only writable field, so it can be derived after the rest is filled, for
     * example through LoginFormat.getLoginType(type, subType).
     */
    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    @Override
    public String toString() {
        return "LoginAccountInfo{openId='" + openId + "', type=" + type + ", subType=" + subType
                + ", loginType='" + loginType + "'}";
    }
}
