/*
 * Static wrapper around android.util.Log that does nothing while enabled is false. debug prefixes
 * each message with the calling class, method and line. info cuts messages down to 4000
 * characters.
 */
package app.util;

import android.util.Log;

public class Logger2 {

    //是否允许输出log
    public volatile static boolean enabled;

    /**
     * The stack walk in callerLocation runs only when logging is enabled, so disabled debug calls
     * stay cheap.
     */
    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, callerLocation() + msg);
        }
    }

    /**
     * Returns the caller's location as "class.method() line N: "
     */
    private static String callerLocation() {
        final StringBuffer sb = new StringBuffer();
        final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        //通过栈信息获取调用方的StackTraceElement所在的位置，后续的改造和栈信息有关，需要关注
        final StackTraceElement e = elements[4];
        sb.append(e.getClassName()).append(".").append(e.getMethodName()).append("() line ").append(e.getLineNumber()).append(": ");
        return sb.toString();
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.e(tag, msg, tr);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    /**
     * Because the field is volatile, a change made on one thread is seen by logging calls on other
     * threads.
     */
    public static void setEnabled(boolean enabled) {
        Logger2.enabled = enabled;
    }

    /**
     * 限制了log长度的日志打印
     */
    public static void info(String tag, String msg) {
        if (enabled) {
            // A 4500-character message logs only its first 4000 characters, and a null msg throws
            // NullPointerException when logging is enabled.
            if (msg.length() > 4000) {
                Log.i(tag, msg.substring(0, 4000));
            } else {
                Log.i(tag, msg);
            }
        }
    }
}
