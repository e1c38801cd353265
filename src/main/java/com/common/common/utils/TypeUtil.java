package com.common.common.utils;

/**
 * Conversions of loosely typed values.
 */
public class TypeUtil {

    /** The value as text; "" for none. */
    public static String objectToString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
