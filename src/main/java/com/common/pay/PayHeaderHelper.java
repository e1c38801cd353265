/*
 * Adds appId, package name and app version headers to the given map, replacing any entries with
 * those names. The map must be mutable, and UserAppHelper's application must already be set.
 */
package com.common.pay;

import com.common.common.UserAppHelper;

import java.util.Map;

/**
 * 支付后台请求头：标明发出请求的应用
 */
public class PayHeaderHelper {

    public static void addHeaders(Map<String, String> headers) {
        headers.put("appId", UserAppHelper.getAppId());
        headers.put("pkg", UserAppHelper.getApplication().getPackageName());
        headers.put("appVer", UserAppHelper.getAppVersion(UserAppHelper.getApplication()));
    }
}
