/*
 * Sends login analytics through `StatisticHelper`. Event names are static constants produced by
 * `ByteDecoder` when the class loads. Each report method builds a parameter map keyed by `"name"`
 * and sometimes `"error_msg"`, then tracks it under one of those event names with 1 as the last
 * argument.
 */
package com.common.account.utils;

import android.text.TextUtils;

import com.common.account.bean.LoginAccountInfo;
import com.common.account.bean.LoginDateBean;
import com.common.account.bean.LoginResultBean;
import app.statistic.StatisticHelper;

import java.util.HashMap;
import java.util.List;

import codec.ByteDecoder;

public class LoginTracker {
    /**
     * Each constant is decoded once, during class initialization, so the decoder runs before any
     * report method executes.
     */
    public static final String loginEventKeyA = ByteDecoder.decode(new byte[]{}, new byte[]{});
    public static final String loginEventKeyB = ByteDecoder.decode(new byte[]{}, new byte[]{});
    public static final String loginNameEvent = ByteDecoder.decode(new byte[]{}, new byte[]{});
    public static final String loginInfoEvent = ByteDecoder.decode(new byte[]{}, new byte[]{});
    public static final String loginErrorEvent = ByteDecoder.decode(new byte[]{}, new byte[]{});
    public static final String loginErrorNameEvent = ByteDecoder.decode(new byte[]{}, new byte[]{});
    public static final String loginEventKeyC = ByteDecoder.decode(new byte[]{}, new byte[]{});
    public static final String loginEventKeyD = ByteDecoder.decode(new byte[]{}, new byte[]{});
    public static final String loginEventKeyE = ByteDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Sends the same payload as `reportNameError` but under a different event constant.
     */
    public static void reportError(String platName, String errMsg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", platName);
        map.put("error_msg", errMsg);
        StatisticHelper.trackEvent(loginErrorEvent, map, 1);
    }

    public static void reportName(String platName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", platName);
        StatisticHelper.trackEvent(loginNameEvent, map, 1);
    }

    public static void reportNameError(String platName, String errMsg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", platName);
        map.put("error_msg", errMsg);
        StatisticHelper.trackEvent(loginErrorNameEvent, map, 1);
    }

    /**
     * Sends any event name given to it, with no parameters, through `trackSimple`.
     */
    public static void reportEvent(String event) {
        StatisticHelper.trackSimple(event, 1);
    }

    /**
     * `resultBean` is dereferenced directly, so it must not be null. When its data part is null,
     * the event is still sent with only the platform name.
     */
    public static void reportLoginSuccess(String platName, LoginResultBean resultBean) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", platName);
        LoginDateBean loginDateBean = resultBean.getData();
        if (loginDateBean != null) {
            // This key is decoded again on every call rather than held in a constant.
            map.put(ByteDecoder.decode(new byte[]{}, new byte[]{}), loginDateBean.getUserId());
            List<LoginAccountInfo> loginAccountInfoList = loginDateBean.getAccountInfo();
            if (loginAccountInfoList != null && !loginAccountInfoList.isEmpty()) {
                // Only the first account's open id is reported, and it is added only when
                // non-empty.
                String openId = loginAccountInfoList.get(0).getOpenId();
                if (!TextUtils.isEmpty(openId)) {
                    map.put("_open_id", openId);
                }
            }
        }
        StatisticHelper.trackEvent(loginInfoEvent, map, 1);
    }

}
