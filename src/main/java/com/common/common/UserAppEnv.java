/*
 * Bridges callers to native code and to the environment class com.common.UserAppEnv. Static
 * accessors delegate to that class. Each helper calls this instance's own native method when the
 * app type name equals AppType.SDK, and otherwise calls the same native method on the object
 * returned by com.common.UserAppEnv.getAppEnv().
 */
package com.common.common;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.Keep;

@Keep
public class UserAppEnv {
    public final static String TAG = "COM-UserAppEnv";

    public static Context appContext;
    static UserAppEnv appJni;

    /**
     * Returns the instance of the other environment class, not an instance of this class.
     */
    public static synchronized com.common.UserAppEnv getAppEnv() {
       return com.common.UserAppEnv.getAppEnv();
    }

    public native Object jniCall(String name, Object data);
    public native String sendAndRecvByClient(String target, String type, String data, int timestamp);
    public native boolean sendDataByClient(String target, String type, String data, int timestamp);

    public Object jniCallHelper(String name, Object data) {
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName()))
            return jniCall(name, data);
        else
            return com.common.UserAppEnv.getAppEnv().jniCall(name, data);
    }

    public Object sendAndRecvByClientHelper(String target, String type, String data, int timestamp) {
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName()))
            return sendAndRecvByClient(target, type, data, timestamp);
        else
            return com.common.UserAppEnv.getAppEnv().sendAndRecvByClient(target, type, data, timestamp);
    }

    /**
     * The native boolean result comes back boxed as an Object.
     */
    public Object sendDataByClientHelper(String target, String type, String data, int timestamp) {
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName()))
            return sendDataByClient(target, type, data, timestamp);
        else
            return com.common.UserAppEnv.getAppEnv().sendDataByClient(target, type, data, timestamp);
    }

    public static void initStaticLibrary(Context inContext) {
        com.common.UserAppEnv.initStaticLibrary(inContext);
    }

    /**
     *
     * @return 返回主程序的Context如主程序的Application
     */
    public static Context getAppMain() {
        return com.common.UserAppEnv.getAppMain();
    }

    public static AssetManager getAssetManager() {
        return com.common.UserAppEnv.getAssetManager();
    }
}
