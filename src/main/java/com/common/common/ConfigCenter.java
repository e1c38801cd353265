/*
 * Static shortcuts that pass each call on to the online config, install and launch tracking, and
 * statistics helpers. It keeps no state of its own, so its methods can be called in any order.
 */
package com.common.common;

import android.content.Context;

import com.common.common.utils.AppInstallInfo;
import com.common.common.utils.AppLaunchTracker;
import com.common.common.utils.DateUtil;
import com.common.common.utils.NumberUtils;
import com.common.common.utils.VersionUtil;

import java.util.HashMap;

import app.statistic.StatisticHelper;
import common.onlineconfig.OnlineConfig;

/**
 * 在线参数与安装信息的统一入口
 */
public class ConfigCenter {

    public static String getOnlineConfigParams(String key) {
        return OnlineConfig.getString(key);
    }

    /**
     * The context is ignored; this is the same lookup as the one-argument form.
     */
    public static String getOnlineConfigParams(Context context, String key) {
        return getOnlineConfigParams(key);
    }

    public static String getInstallVersion(Context context) {
        return AppInstallInfo.getInstance().getInstallVersion(context);
    }

    /**
     * 当前版本是否就是首次安装的版本（未经升级）
     */
    public static boolean isInstallVersion(Context context) {
        // Installed at 1.0 and still on 1.0 gives true; after an upgrade to 1.1 the stored install
        // version is still 1.0, so it gives false.
        return getInstallVersion(context).equals(VersionUtil.getInstance().getVersionString(context));
    }

    public static int getLauncherDays(Context context) {
        return AppLaunchTracker.getInstance().getLaunchDays(context);
    }

    public static boolean isAdsABTest() {
        // The online parameter text is turned into a boolean by NumberUtils.
        return NumberUtils.toBoolean(getOnlineConfigParams("isAdsABTest"));
    }

    public static int getScreenWidth(Context context) {
        return DateUtil.getScreenWidth(context);
    }

    public static void onEvent(String eventId, String label) {
        // The label is sent as the single parameter under the key "label".
        HashMap<String, Object> params = new HashMap<>();
        params.put("label", label);
        StatisticHelper.reportEvent(UserAppHelper.getApplication(), eventId, params);
    }

    public static void onNewEvent(String eventId) {
        StatisticHelper.trackSimple(eventId);
    }
}
