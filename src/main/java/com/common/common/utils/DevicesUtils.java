/*
 * Reads device, OS, network, locale, memory and display details from Android framework APIs,
 * mostly as strings for reporting. Several getters are aliases: getDeviceId and getUniqueDeviceId
 * both return the Android ID, and getCountry returns the country of the first configured locale.
 * Methods without a context argument use the application from UserAppHelper, so that must already
 * be set.
 */
package com.common.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.common.common.UserAppHelper;
import com.common.common.net.NetworkUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * 设备信息
 */
public class DevicesUtils {

    /** 应用无权读取 IMEI，返回 "" */
    public static String getImei() {
        return "";
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(UserAppHelper.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null; it becomes "" so callers such as getDeviceIdOrDefault can call
        // isEmpty safely.
        return id == null ? "" : id;
    }

    public static String getDeviceId() {
        return getAndroidId();
    }

    public static String getUniqueDeviceId() {
        return getAndroidId();
    }

    /**
     * 设备号；为空时 withDefault 为真则给出 "unknown"
     */
    public static String getDeviceIdOrDefault(boolean withDefault) {
        String id = getDeviceId();
        // An empty id with withDefault true gives "unknown"; with false it stays "".
        return id.isEmpty() && withDefault ? "unknown" : id;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getNetworkState(boolean withName) {
        String type = NetworkUtil.getNetworkType(UserAppHelper.getApplication());
        if (withName) {
            // With withName, an empty type reads as "none". Without it, the result is only a
            // connected flag: "1" when a type is reported and "0" when the type is empty.
            return type.isEmpty() ? "none" : type;
        }
        return type.isEmpty() ? "0" : "1";
    }

    public static String getDeviceInfo(Context context) {
        // Joins manufacturer, model, OS release and the display string with "|", e.g.
        // "M|X|14|1080x2400@420".
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + getDisplayInfo(context);
    }

    public static String getDisplayInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels + "@" + dm.densityDpi;
    }

    public static String getDeviceSerial(Context context) {
        // Returns the build fingerprint; the context is not used.
        return Build.FINGERPRINT;
    }

    public static String getSimCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Guards against a missing telephony service. A missing SIM country gives "", and the
        // result is lower-cased with the English locale, so "US" becomes "us".
        String sim = tm == null ? null : tm.getSimCountryIso();
        return sim == null ? "" : sim.toLowerCase(Locale.ENGLISH);
    }

    public static String getCurrentLocal(Context context) {
        // Uses the first locale in the configuration's list; Configuration.getLocales needs API
        // 24.
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    public static String getSystemLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static String getCountry(Context context) {
        return getCurrentLocal(context);
    }

    public static boolean isEmulator() {
        // Returns true if any one of these common emulator build strings matches.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }

    public static long getAvailableMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    public static boolean isLowMemory(Context context) {
        return memoryInfo(context).lowMemory;
    }

    /**
     * 宽高比，保留 scale 位小数
     */
    public static String getAspectRatio(int width, int height, int scale) {
        // A height of zero throws ArithmeticException. Rounding is half-up, e.g. 1080 and 2400 at
        // scale 2 give "0.45", and 16 and 9 at scale 3 give "1.778".
        return new BigDecimal(width).divide(new BigDecimal(height), scale, RoundingMode.HALF_UP).toPlainString();
    }
}
