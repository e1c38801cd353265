/*
 * Reads integer system properties by reflection on android.os.SystemProperties, resolving the
 * class and its methods into static fields on first use. getInt returns the given default whenever
 * the lookup or the call throws.
 */
package com.common.common.utils;

import java.lang.reflect.Method;

public class SystemPropertiesUtil {
    private static Class<?> systemPropertiesClass;
    private static Method getMethod;
    private static Method getIntMethod;

    public static int getInt(String key, int def) {
        int res = def;
        initReflection();
        try {
            res = (int) getIntMethod.invoke(systemPropertiesClass, key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private static void initReflection() {
        try {
            // Resolution runs only while the class field is null, so a failed Class.forName is
            // retried on every call.
            if (systemPropertiesClass == null) {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
                getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
                getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt", String.class, int.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
