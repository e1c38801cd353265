/*
 * Groups small static helpers: date formatting and day counting in the default time zone, app name
 * and version strings, bounded random integers from one shared Random, hex parsing, and
 * dp-to-pixel and screen-size reads from the context's display metrics. The four dp helpers all
 * route to dpToPx, and both date formatters end in formatTime, so changing those two changes every
 * alias.
 */
package com.common.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.TypedValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * 日期、应用信息、屏幕尺寸等杂项工具
 */
public class DateUtil {
    private static final Random random = new Random();

    public static void loadLibrary(Context context, String name) {
        // The context is not used; the library is loaded by name through System.loadLibrary, which
        // throws UnsatisfiedLinkError if it cannot be found.
        System.loadLibrary(name);
    }

    public static void setDebugMode(boolean debug) {
        // A chained assignment that sets all three DevLog flags to the same value.
        DevLog.debugEnabled = DevLog.debugMode = DevLog.isDebug = debug;
    }

    public static String getPackageInfo(Application application) {
        // Package name and version name joined by a colon, e.g. "pkg:1.2.0".
        return application.getPackageName() + ":" + getAppVersion(application);
    }

    public static String getAppVersion(Context context) {
        return VersionUtil.getInstance().getVersionName(context);
    }

    public static String getDateInfo() {
        return format(System.currentTimeMillis(), "yyyy-MM-dd", TimeZone.getDefault());
    }

    /**
     * 测试模式等文件名里使用的应用名：应用标签，取不到时为应用类型名
     */
    public static String resolveAppName(String appTypeName, Context context) {
        if (context == null) {
            return appTypeName;
        }
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        // Falls back to the type name when the label is null or empty, so the result is empty only
        // if the type name is.
        return label == null || label.length() == 0 ? appTypeName : label.toString();
    }

    /**
     * [min, max] 闭区间内的随机整数
     */
    public static int randomInt(int min, int max) {
        // Requires max >= min. For example, min 3 and max 5 give nextInt(3), so the result is 3 to
        // 5. If max < min, or the span overflows int, the bound is not positive and nextInt throws
        // IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }

    public static byte[] hexToBytes(String hex) {
        // Expects hex pairs. Length / 2 rounds down, so an odd last character is dropped ("abc"
        // gives the single byte 0xab), and a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String format(long time, String pattern, TimeZone timeZone) {
        // A new formatter is built on each call, so calls through this path share no formatter
        // state.
        return formatTime(time, new SimpleDateFormat(pattern, Locale.ENGLISH), timeZone);
    }

    public static String formatTime(long time, SimpleDateFormat format, TimeZone timeZone) {
        // This changes the time zone of the formatter passed in, and the formatter keeps that zone
        // after the call.
        format.setTimeZone(timeZone);
        return format.format(new Date(time));
    }

    /**
     * 两个时刻相差的自然日数（本地时区）
     */
    public static int daysBetween(long from, long to) {
        // Compares local midnights and rounds, so a 23- or 25-hour day across a daylight-saving
        // change still counts as one day. For example, 23:00 to 01:00 the next day gives 1, and
        // the result is negative when to is before from.
        return (int) Math.round((startOfDay(to) - startOfDay(from)) / 86400000.0);
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static int dpToPx(Context context, float dp) {
        // Scales by the display density and then rounds, e.g. 10dp at density 2.75 gives 27.5,
        // which rounds to 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
