/*
 * Holds global mutable settings and fixed market and channel string tables; UserAppHelper reads
 * and writes the app type and the log flag.
 */
package com.common.common;

public class MarketConfig {
    /**
     * Default app type; UserAppHelper.setAppType replaces it, and the UserAppEnv helpers branch on
     * its name.
     */
    public static AppType currentAppType = AppType.C_GAME_APP;
    /**
     * Off by default; UserAppHelper.isLogEnabled reads it at each call, so it gates store logging.
     */
    public static boolean logEnabled = false;

    /**
     * Thirty-two entries, with an empty string wherever a slot has no package name.
     */
    public static final String[] marketPackages = {
            "app.aligame.cn", "", "com.baidu.appsearch",
            "com.aspire.mm", "com.egame", "com.infinit.wostore.ui",
            "com.gionee.aora.market", "com.android.vending", "com.hiapk.marketpho",
            "", "", "com.lenovo.leos.appstore",
            "com.letv.app.appstore", "com.market2345", "",
            "com.m4399.gamecenter", "", "com.mumayi.market.ui",
            "cn.ninegame.gamemanager.yz", "com.oppo.market", "com.sec.android.app.samsungapps",
            "com.sogou.androidtool", "com.tencent.android.qqdownloader", "",
            "com.wandoujia.phoenix2", "", "com.yingyonghui.market",
            "com.joinme.maindaemon", "com.amazon.venezia", "",
            "com.taptap", "com.hihonor.appmarket"
    };
    /**
     * Also thirty-two entries, with empty strings in slots that have no key.
     */
    public static final String[] marketKeys = {
            "", "", "baidu",
            "yidong", "tianyi", "liantong",
            "jinli", "google", "",
            "", "", "lianxiang",
            "letv", "2345", "360",
            "4399", "", "mumayi",
            "", "oppo", "samsung",
            "sougou", "tencent", "vivo",
            "wandoujia", "", "yingyonghui",
            "", "amazon", "",
            "", "honor"
    };
    /**
     * Seventeen channel names, empty where a slot holds none.
     */
    public static final String[] channelNames = {
            "oppo", "vivo", "",
            "360", "", "",
            "", "wandoujia", "",
            "", "4399", "amazon",
            "bilibili", "honor", "tencent",
            "", "tencent_pay"
    };
    public static final String[] reservedChannels = {
            "", "", "",
            "", "", "",
            "",
            ""
    };

}
