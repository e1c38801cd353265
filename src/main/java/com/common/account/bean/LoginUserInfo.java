/*
 * Bean for the user's profile; @Keep preserves the field names. All fields are read-only except
 * openId.
 */
package com.common.account.bean;

import androidx.annotation.Keep;

/**
 * The user's profile; a tourist has visitorFlag set.
 */
@Keep
public class LoginUserInfo {
    private boolean visitorFlag;
    private String openId;
    private String userName;
    private String icon;
    private String userType;
    private String deviceId;

    public boolean isVisitorFlag() {
        return visitorFlag;
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * openId is the only field with a setter, so it can be replaced after the other fields are
     * filled.
     */
    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUserName() {
        return userName;
    }

    public String getIcon() {
        return icon;
    }

    public String getUserType() {
        return userType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        // toString leaves out icon and deviceId, so logging this object shows neither of them.
        return "LoginUserInfo{visitorFlag=" + visitorFlag + ", openId='" + openId + "', userName='"
                + userName + "', userType='" + userType + "'}";
    }
}
