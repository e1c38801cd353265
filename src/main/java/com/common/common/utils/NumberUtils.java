/*
 * Converts loosely typed values to numbers, booleans and strings, returning a default given by the
 * caller instead of throwing. Every numeric conversion goes through number(), which takes a Number
 * directly and otherwise parses the trimmed toString text as a double, so the many aliases differ
 * only in target type and default. The string helpers differ in how they treat null: toStringValue
 * gives "", getString(value, def) gives def, and valueOrDefault also treats "" as missing.
 */
package com.common.common.utils;

import android.util.Base64;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 数值、字符串转换。无法转换时返回给定的默认值。
 */
public class NumberUtils {
    /**
     * Fixed English-locale pattern with 24-hour time; it formats in the default time zone unless a
     * zone is set on it.
     */
    public static final DateFormat DateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Gives null for null and for text that Double.parseDouble rejects. Text such as " 12.5 ",
     * "1e3" or "NaN" is accepted, an Integer 7 becomes 7.0, and "abc" becomes null.
     */
    private static Double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value == null) {
            return null;
        }
        try {
            return Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- int ----
    public static int toInt(Object value, int def) {
        Double d = number(value);
        // Double.intValue truncates toward zero and saturates: "3.9" gives 3, "-3.9" gives -3,
        // "1e20" gives Integer.MAX_VALUE and "NaN" gives 0.
        return d == null ? def : d.intValue();
    }

    public static int toInt(double value) {
        // A plain cast, with the same truncation and saturation as toInt(Object, int).
        return (int) value;
    }

    public static int doubleToInt(double value) {
        return (int) value;
    }

    public static int parseInt(Object value, int def) {
        return toInt(value, def);
    }

    public static int parseIntOrDefault(Object value, int def) {
        return toInt(value, def);
    }

    public static int toIntOr(Object value, int def) {
        return toInt(value, def);
    }

    public static int getInt(Object value, int def) {
        return toInt(value, def);
    }

    // ---- long ----
    public static long toLong(Object value, long def) {
        Double d = number(value);
        // The value goes through a double, so whole numbers beyond 2^53 lose precision, e.g.
        // "9007199254740993" gives 9007199254740992.
        return d == null ? def : d.longValue();
    }

    public static long parseLong(Object value, long def) {
        return toLong(value, def);
    }

    public static long getLong(Object value, long def) {
        return toLong(value, def);
    }

    // ---- double / float ----
    public static double toDouble(Object value, double def) {
        Double d = number(value);
        return d == null ? def : d;
    }

    public static double getDouble(Object value, double def) {
        return toDouble(value, def);
    }

    public static double parseDouble(Object value, double def) {
        return toDouble(value, def);
    }

    public static double safeDouble(Object value, double def) {
        return toDouble(value, def);
    }

    public static double toDouble(Object value) {
        // Missing or unparsable input gives 0.
        return toDouble(value, 0);
    }

    public static double parseNumber(String value) {
        return toDouble(value, 0);
    }

    public static double toRate(Object value) {
        return toDouble(value, 0);
    }

    public static double parseRate(Object value) {
        return toDouble(value, 0);
    }

    public static float toFloatOr(Object value, float def) {
        Double d = number(value);
        // Narrowing to float turns doubles beyond the float range into Infinity.
        return d == null ? def : d.floatValue();
    }

    public static float getFloat(Object value) {
        return toFloatOr(value, 0f);
    }

    // ---- boolean ----
    public static boolean toBoolean(String value) {
        // True for "true" in any case, or for text whose truncated int is non-zero. So "2" gives
        // true, but "0.5" truncates to 0 and gives false, and "yes" or null give false.
        return "true".equalsIgnoreCase(value) || toInt(value, 0) != 0;
    }

    public static boolean getBoolean(Object value, boolean def) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value == null) {
            return def;
        }
        String str = value.toString().trim();
        // Only the exact words true and false are parsed (trimmed, any case); other text falls
        // back to number(). So "1" and "0.5" give true, "0" gives false, and "yes" gives def,
        // unlike toBoolean.
        if ("true".equalsIgnoreCase(str) || "false".equalsIgnoreCase(str)) {
            return Boolean.parseBoolean(str);
        }
        Double d = number(str);
        return d == null ? def : d != 0;
    }

    // ---- String ----
    public static String toStringValue(Object value) {
        // Uses String.valueOf on a non-null value, so a Double 1.0 gives "1.0".
        return value == null ? "" : String.valueOf(value);
    }

    public static String valueToString(Object value) {
        return toStringValue(value);
    }

    public static String toNumberString(Object value) {
        return toStringValue(value);
    }

    public static String formatNumber(Object value) {
        return toStringValue(value);
    }

    public static String getString(Object value) {
        return toStringValue(value);
    }

    public static String getString(Object value, String def) {
        // Unlike toStringValue, null gives def; an empty string is returned as it is.
        return value == null ? def : String.valueOf(value);
    }

    public static String toStringOrDefault(Object value, String def) {
        return getString(value, def);
    }

    public static String formatNumber(Object value, String def) {
        return getString(value, def);
    }

    public static String valueToString(Object value, String def) {
        return getString(value, def);
    }

    public static String valueOrDefault(String value, String def) {
        // Also replaces "" with def, but text made only of spaces is kept.
        return value == null || value.isEmpty() ? def : value;
    }

    public static String getStringOrDefault(String value, String def) {
        return valueOrDefault(value, def);
    }

    public static String intToString(int value) {
        return String.valueOf(value);
    }

    public static String valueOf(int value) {
        return String.valueOf(value);
    }

    public static String formatId(int value) {
        return String.valueOf(value);
    }

    public static String toAdzTag(int value) {
        return String.valueOf(value);
    }

    public static String resolvePlatId(int value) {
        return String.valueOf(value);
    }

    public static String doubleToString(double value) {
        return String.valueOf(value);
    }

    public static String formatDouble(double value) {
        // Double.toString form, e.g. 2 gives "2.0" and 1e7 gives "1.0E7".
        return String.valueOf(value);
    }

    public static String formatPrice(double value) {
        return String.valueOf(value);
    }

    /**
     * 字节数组转 Base64，其余取字符串形式
     */
    public static String encode(Object value) {
        if (value instanceof byte[]) {
            // NO_WRAP produces one line with no trailing newline; any other value goes to
            // toStringValue.
            return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
        }
        return toStringValue(value);
    }
}
