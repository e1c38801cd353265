package com.common.account.utils;

/**
 * The login types: the loginType string the SDK and the game use, and the type/subType pair the
 * account server knows. Third-party accounts are type 2 with their own subType; a tourist is
 * type 5.
 */
public enum LoginFormat {
    ATM("-1", 0, 0, "auto"),
    TU("0", 5, 0, "游客"),
    PHONE("1", 1, 0, "手机"),
    EMAIL("2", 3, 0, "邮箱"),
    QQ("3", 2, 2, "QQ"),
    WT("4", 2, 1, "微信"),
    FB("5", 2, 3, "Facebook"),
    LINE("6", 2, 5, "Line"),
    GOOGLE("7", 2, 7, "谷歌"),
    GOOGLE_GAME_SERVICE("8", 2, 8, "谷歌游戏");

    private final String loginType;
    private final int type;
    public final int subType;
    private final String loginName;

    LoginFormat(String loginType, int type, int subType, String loginName) {
        this.loginType = loginType;
        this.type = type;
        this.subType = subType;
        this.loginName = loginName;
    }

    public String getLoginType() {
        return loginType;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public String getLoginName() {
        return loginName;
    }

    /**
     * The loginType of a server account, "" when the pair is unknown.
     */
    public static String getLoginType(int type, int subType) {
        for (LoginFormat format : values()) {
            if (format.type == type && format.subType == subType) {
                return format.loginType;
            }
        }
        return "";
    }
}
