/*
 * Reads public static constants from classes named by string through reflection, and returns the
 * caller's default whenever the class lookup, the field lookup or the cast fails. getPayConstant
 * reads from the pay constants class and reports a failure with a toast and an error log. The
 * other three getters share one cached config class and only log the field name.
 */
package com.common.common;

import com.common.common.utils.DevLog;
import com.common.common.utils.ToastUtil;

public class ReflectConstants {
    /**
     * Cached after the first successful Class.forName; a failed lookup leaves it null, so the next
     * call tries again.
     */
    static Class<?> payConstantClass;
    static Class<?> configClass;
    static String payConstantClassName = "com.pay.PayConstant";
    static String configClassName = "";

    public static String getPayConstant(String name, String type, String defValue) {
        try {
            if (payConstantClass == null) {
                payConstantClass = Class.forName(payConstantClassName);
            }
            // getField finds only public fields, and get ignores its argument for a static field;
            // a non-String value throws ClassCastException, which the catch turns into defValue.
            return (String) payConstantClass.getField(name)
                    .get(payConstantClass);
        } catch (Exception ignored) {
            String tip = "警告，PayConstant不存在"+defValue+"变量，此包不能发布！！！";
            ToastUtil.getInstance().showToastWithAppContext(tip);
            DevLog.devError(tip);
        }
        return defValue;
    }

    public static String getStringConstant(String name, String defValue) {
        try {
            if (configClass == null) {
                configClass = Class.forName(configClassName);
            }
            return (String) configClass.getField(name)
                    .get(configClass);
        } catch (Exception ignored) {
            DevLog.devError(""+name+"");
        }
        return defValue;
    }

    public static int getIntConstant(String name, int defValue) {
        try {
            if (configClass == null) {
                configClass = Class.forName(configClassName);
            }
            // The boxed Integer is unboxed here; a field of another type throws ClassCastException
            // and the default comes back. Unlike the String and boolean getters, this failure is
            // logged at debug level rather than as an error.
            return (int) configClass.getField(name)
                    .get(configClass);
        } catch (Exception ignored) {
            DevLog.logDebugTagged(ReflectConstants.class.getName(), ""+name+"");
        }
        return defValue;
    }

    public static boolean getBooleanConstant(String name, boolean defValue) {
        try {
            if (configClass == null) {
                configClass = Class.forName(configClassName);
            }
            return (boolean) configClass.getField(name)
                    .get(configClass);
        } catch (Exception ignored) {
            DevLog.devError(""+name+"");
        }
        return defValue;
    }

}
