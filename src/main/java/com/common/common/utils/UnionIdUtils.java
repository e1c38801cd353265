/*
 * Saves and loads two id strings in SharedPreferences under keys produced by ByteDecoder. It also
 * caches three other values in static fields: an id read under a literal preference key, a hashed
 * company name, and an app key read through ReflectConstants. Each save and load of the two ids
 * catches any exception and logs it, and loads then fall back to "".
 */
package com.common.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.common.common.ReflectConstants;

import codec.ByteDecoder;

public class UnionIdUtils {

    private static String companyName;
    private static String umengAppKey;
    private static String appsFlyerId;
    private static UnionIdUtils instance;

    private UnionIdUtils() {
    }

    /**
     * Key strings are computed once at class load; saveUnionId and loadUnionId share one constant,
     * and saveUnionIdBackup and loadUnionIdBackup share another, so each pair reaches the same
     * preference entry.
     */
    private static final String unionIdKey = ByteDecoder.decode(new byte[]{},
            new byte[]{});
    private static final String unionIdBackupKey = ByteDecoder.decode(new byte[]{},
            new byte[]{});
    private static final String secondaryKey = ByteDecoder.decode(new byte[]{},
            new byte[]{});

    private static final String tertiaryKey = ByteDecoder.decode(new byte[]{},
            new byte[]{});

    private static final String quaternaryKey = ByteDecoder.decode(new byte[]{},
            new byte[]{});

    private static final String quinaryKey = ByteDecoder.decode(new byte[]{},
            new byte[]{});

    private static final String senaryKey = ByteDecoder.decode(new byte[]{},
            new byte[]{});

    /**
     * The context parameter is not used; the value comes from the singleton's loadUmengAppKey.
     */
    public static String getUmengAppKey(Context context) {
        return getInstance().loadUmengAppKey();
    }

    public static void saveUnionId(Context context, String unionId) {
        try {
            SharedPreferencesUtil.getInstance().setString(context, unionIdKey, unionId);
        } catch (Exception e) {
            DevLog.logErrorPlain("COM-UnionIdUtils", e.getMessage());
        }
    }

    public static void saveUnionIdBackup(Context context, String unionIdBackup) {
        try {
            SharedPreferencesUtil.getInstance().setString(context, unionIdBackupKey, unionIdBackup);
        } catch (Exception e) {
            DevLog.logErrorPlain("COM-UnionIdUtils", e.getMessage());
        }
    }

    /**
     * Returns "" both when nothing is stored and when reading fails, so callers can't tell the two
     * cases apart.
     */
    public static String loadUnionId(Context context) {
        try {
            return SharedPreferencesUtil.getInstance().getString(context, unionIdKey, "");
        } catch (Exception e) {
            DevLog.logErrorPlain("COM-UnionIdUtils", e.getMessage());
        }
        return "";
    }

    public static String getAppsFlyerId(Context context) {
        // Only a non-empty value stays cached, so an empty stored value is read again on each
        // call; unlike the load methods, this read has no try/catch.
        if (TextUtils.isEmpty(appsFlyerId)) {
            appsFlyerId = SharedPreferencesUtil.getInstance().getString(context, "APPSFLY_ID", "");
        }
        return appsFlyerId;
    }

    public static String loadUnionIdBackup(Context context) {
        try {
            return SharedPreferencesUtil.getInstance().getString(context, unionIdBackupKey, "");
        } catch (Exception e) {
            DevLog.logErrorPlain("COM-UnionIdUtils", e.getMessage());
        }
        return "";
    }

    public static UnionIdUtils getInstance() {
        if (instance == null) {
            instance = new UnionIdUtils();
        }
        return instance;
    }

    public static String getCompanyName() {
        if (TextUtils.isEmpty(companyName)) {
            String enCompanyName = ReflectConstants.getStringConstant("COMPANY_NAME", "");
            // The COMPANY_NAME constant is passed through StringHashUtil.hash with a decoded first
            // argument, and the result is kept once it is non-empty.
            companyName = StringHashUtil.hash(ByteDecoder.decode(new byte[]{}, new byte[]{}), enCompanyName);

        }
        return companyName;
    }


    public String loadUmengAppKey() {
        // A missing constant leaves the field empty, so ReflectConstants is queried again on the
        // next call.
        if (TextUtils.isEmpty(umengAppKey)) {
            umengAppKey = ReflectConstants.getStringConstant("UMENG_APPKEY", "");
        }
        return umengAppKey;
    }
}
