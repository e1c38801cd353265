package com.common.common.login;

import androidx.annotation.Keep;

/**
 * The user of the older login versions (stored JSON), and its 3.0 form for old callers.
 */
@Keep
public class UserInfo {
    public enum UserType {
        TOURIST, WECHAT, QQ, FACEBOOK, LINE, APP, GOOGLE, GOOGLE_GAME_SERVICE, SDK
    }

    public UserType type;
    public String userId;
    public String openId;
    public String userName;
    public String nickName;
    public String icon;
    public String unionId;
    public String authCredential;
    public String loginType;
}
