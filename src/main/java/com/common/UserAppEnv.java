/*
 * Holds the process-wide Context that native code uses, loads the native libraries, and exposes
 * native entry points for client/server messaging and a generic keyed JNI call. appContext must be
 * assigned before getAppEnv or getAppMain is called, because both throw without it.
 * initStaticLibrary chooses which libraries to load from UserAppHelper's app type name, and it has
 * to run before any native method is invoked.
 */
package com.common;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.Keep;

import com.common.common.AppType;
import com.common.common.UserAppHelper;
import com.common.common.utils.DateUtil;

@Keep
public class UserAppEnv {

    public static final String TAG = "COM-UserAppEnv";

    /**
     * Lazily created singleton returned by getAppEnv; the synchronized method guards its creation.
     */
    static UserAppEnv appJni = null;

    public static Context appContext;

    /**
     * Calls getAppMain first, so a missing appContext throws before the singleton is created.
     */
    public static synchronized UserAppEnv getAppEnv() {
        getAppMain();
        if (appJni == null) {
            appJni = new UserAppEnv();
        }

        return appJni;
    }

    public static AssetManager getAssetManager() {
        // Returns null when appContext is unset, unlike getAppMain, which throws.
        return appContext != null ? appContext.getAssets() : null;
    }

    public static Context getAppMain() {
        if (appContext == null) {
            throw new RuntimeException("Com Application is Null");
        }
        return appContext;
    }

    public static void initStaticLibrary(Context context) {
        // For the SDK app type, c++_shared is loaded before sdk; otherwise only appJni is loaded.
        // Any UnsatisfiedLinkError becomes a RuntimeException, so startup stops here instead of
        // failing later at a native call.
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())){
            try {
                DateUtil.loadLibrary(context, "c++_shared");
            } catch (UnsatisfiedLinkError ex) {
                throw new RuntimeException("WARNING: Could not load library!");
            }
            try {
                DateUtil.loadLibrary(context, "sdk");
            }catch (UnsatisfiedLinkError e){
                throw new RuntimeException("WARNING: Could not load library!");
            }
        }else {

            try {
                DateUtil.loadLibrary(context, "appJni");
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                throw new RuntimeException("WARNING: Could not load library!");
            }

        }

    }

    /**
     * 和C/S 通讯
     */
    public native boolean sendDataByClient(String host, String port,String data, int sessionId);

    public native String sendAndRecvByClient(String host, String port,String data, int sessionId);

    public native Object jniCall(String key, Object obj);


}
