/*
 * Static entry point for crash and error reporting, built around one shared OptionConfig and an
 * init flag. init must run first: it lets the caller fill the config, stores the context, sets the
 * flag, registers the monitors the config enables, and then retries uploads of log files that
 * failed earlier. Every report method checks the flag first; it throws in debug mode and otherwise
 * logs and drops the report. Reports go to the ability singletons or to the data report interface
 * set on the config.
 */
package com.common.apm;

import ability.ActivityMonitor;
import ability.BigImageReportAbility;
import ability.ErrorReportAbility;
import ability.CrashJavaReportAbility;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.common.apm.ability.NativeReportAbility;
import com.common.apm.bean.ApmEvent;
import com.common.apm.bean.EventBean;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.interfaces.VoidReturnFunction;
import com.common.apm.option.OptionConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import apmcontext.ApmContextHolder;

import util.FileUtils;
import util.TaskExecutor;
import com.common.common.utils.DevicesUtils;
import util.ApmLogger;

/**
 * APM 反馈收集器
 * 收集异常上报
 */
@Keep
public class Apm {
    private static final String TAG = "APM";

    /**
     * Created eagerly and shared by every method, so settings made before init are kept.
     */
    private static final OptionConfig sOptionConfig = new OptionConfig();
    /**
     * Set only after a non-null context is stored; once it is true, init does nothing.
     */
    private static boolean sHasInit = false;
    /**
     * Test codes passed to NativeReportAbility; nativeTestCrashInNativeThread passes 1 as the
     * first argument where the other variants pass 0 there.
     */
    private static final int NATIVE_TEST_SIGSEGV = 0;
    private static final int NATIVE_TEST_SIGABRT = 1;
    private static final int NATIVE_TEST_SIGFPE = 2;

    /**
     * 检查日志是否有上传失败（上次上传日志到服务器阶段出现了错误）
     * 重新上传日志
     */
    private static void checkFailReportLog(Context context) {
        // Without a data report interface there is nowhere to resend the logs, so the scan is
        // skipped and the files stay on disk.
        if (sOptionConfig.getDataReportInterface() == null) {
            return;
        }
        //扫描可能存在的异常日志进行重新上传
        TaskExecutor.execute(() -> {
            File[] errorFiles = FileUtils.getFailLogFiles(context);
            if(errorFiles==null){
                return;
            }
            for (File file : errorFiles) {
                // Files with no underscore are skipped and remain on disk; the report type is the
                // text before the first underscore, so "crash_123.log" is resent with type
                // "crash".
                if (file.getName().contains("_")) {
                    String type = file.getName().split("_")[0];
                    try {
                        // A file is deleted only when the upload returns true, so failed files
                        // wait for the next init; an exception on one file is logged and the loop
                        // goes on to the next.
                        if(sOptionConfig.getDataReportInterface().eventLogReport(file.getAbsolutePath(), type)) {
                            FileUtils.deleteFile(file.getAbsolutePath());
                        }
                    } catch (Throwable e) {
                        Log.e(TAG, "retry log upload failed", e);
                    }
                }
            }
        }, "apm_upload_fail", false);

    }

    private static boolean checkInit() {
        if (!sHasInit) {
            // Before init, a call fails loudly in debug mode, while in release it is only logged
            // and the caller sees false.
            if (sOptionConfig.isDebugMode()){
                throw new IllegalStateException("please init APM first!");
            } else {
                Log.d(TAG, "please init APM first!");
                return false;
            }
        }
        return true;
    }

    /**
     * 获取APM选项配置类
     *
     * @return 配置类
     */
    public static OptionConfig getOptionConfig() {
        return sOptionConfig;
    }

    /**
     * sdk 初始化方法
     *
     * @param context      上下文
     * @param initRequest 配置回调
     */
    public static void init(Context context, VoidReturnFunction<OptionConfig> initRequest) {
        if (!sHasInit) {
            if (initRequest != null) {
                // The callback runs before the context check, so a debug mode it sets decides
                // whether a null context throws or only logs.
                initRequest.operate(sOptionConfig);
            }
            if (context == null) {
                if (sOptionConfig.isDebugMode()) {
                    throw new NullPointerException("APM init param error! context is null!");
                } else {
                    Log.e(TAG, "APM init param error! context is null!");
                    // Returning here leaves sHasInit false, so init can be called again with a
                    // valid context.
                    return;
                }
            }
            sOptionConfig.setContext(context);
            sHasInit = true;
            // Abilities are registered after the context is stored so they can read it; the log
            // retry then runs as a background task.
            registerAbility();
            checkFailReportLog(context);

        }
    }

    /**
     * 测试使用的- 让native发生crash
     */
    public static void nativeTestCrash(){
        NativeReportAbility.nativeTestCrash(NATIVE_TEST_SIGSEGV);
    }

    /**
     * 测试使用的- 让native发生abort
     */
    public static void nativeTestAbort(){
        NativeReportAbility.nativeTestCrashWithType(NATIVE_TEST_SIGSEGV,NATIVE_TEST_SIGABRT);
    }

    /**
     * 测试使用的- 让native发生浮点异常
     */
    public static void nativeTestFpe(){
        NativeReportAbility.nativeTestCrashWithType(NATIVE_TEST_SIGSEGV, NATIVE_TEST_SIGFPE);
    }

    /**
     * 测试使用的- 让native在规定的native thread中发生crash
     */
    public static void nativeTestCrashInNativeThread(){
        NativeReportAbility.nativeTestCrashWithType(1, NATIVE_TEST_SIGSEGV);
    }

    /**
     * 注册监听
     */
    private static void registerAbility() {
        //注册Activity监听
        ActivityMonitor.getInstance().register(sOptionConfig);

        //注册大图监听
        if (sOptionConfig.isBigImageReport()) {
            BigImageReportAbility.getInstance().init(sOptionConfig);
        }

        //注册java崩溃异常监听
        if (sOptionConfig.isEnableJavaCrash()) {
            // Double-checked creation of the shared crash handler, so concurrent inits create only
            // one instance.
            if (CrashJavaReportAbility.instance == null) {
                synchronized (CrashJavaReportAbility.class) {
                    if (CrashJavaReportAbility.instance == null) {
                        CrashJavaReportAbility.instance = new CrashJavaReportAbility();
                    }
                }
            }
            CrashJavaReportAbility crashAbility = CrashJavaReportAbility.instance;
            // The config is refreshed even when the handler was installed earlier.
            crashAbility.optionConfig = sOptionConfig;
            String message;
            // The enabled flag stops a second registration from reinstalling, which would record
            // this same object as its own previous defaultHandler.
            if (crashAbility.enabled) {
                message = "has registered!";
            } else {
                crashAbility.enabled = true;
                ApmLogger.log("CrashJavaReportAbility", "start register", 4);
                // 保留原有处理器后接管未捕获异常
                crashAbility.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(crashAbility);
                message = "end register";
            }
            ApmLogger.log("CrashJavaReportAbility", message, 4);
        }

        // A single native registration serves both native crash and ANR collection.
        if (sOptionConfig.isEnableNativeCrash() || sOptionConfig.isEnableAnr()) {
            NativeReportAbility.getInstance().register(sOptionConfig);
        }

        //注册错误码事件上报监听
        ErrorReportAbility.getInstance().optionConfig = sOptionConfig;
    }

    /**
     * unity上报异常
     */
    public static void reportU3dException(int logType, String condition, String type, String stackTrace,
                                          boolean isTarget) {
        if (checkInit()) {
            ErrorReportAbility.getInstance().reportUnityError(logType, condition, type, stackTrace, isTarget);
        }
    }

    /**
     * java异常上报
     *
     * @param e 异常
     */
    public static void reportJavaException(Throwable e) {
        if (checkInit()) {
            ErrorReportAbility.getInstance().reportJavaError(e);
        }
    }

    /**
     * 上报一个活动事件
     *
     * @param key    活动key
     * @param params Map存储的数据
     */
    public static void reportActiveEvent(String key, Map<String, Object> params) {
        if (checkInit()) {
            ApmContextHolder contextHolder = ApmContextHolder.from(sOptionConfig);
            EventDataReportInterface eventDataReportInterface = contextHolder.optionConfig.getDataReportInterface();
            if (eventDataReportInterface == null) {
                Log.i("UniversalDataHelper", "EventDataDoneCallback is null, don't do anything!");
            } else {
                EventBean eventBean = new ApmEvent(key);
                eventBean.put("apm_version", contextHolder.optionConfig.getSDKVersion());
                eventBean.put("_os_version", DevicesUtils.getOsVersion());
                // Total memory converted to megabytes, e.g. 4294967296 bytes gives 4096.
                eventBean.put("_memory_size", (int) (DevicesUtils.getTotalMemory(contextHolder.optionConfig.getContext()) / (1024 * 1024)));
                // Caller params are added after the three default keys.
                eventBean.putAll(params);
                eventDataReportInterface.eventDataReport(eventBean, false);
            }

        }
    }

    public static void reportAnrCollectFailEvent(int code, String msg) {
        if (checkInit()) {
            OptionConfig contextHolder = ApmContextHolder.from(sOptionConfig).optionConfig;
            EventDataReportInterface eventDataReportInterface = contextHolder.getDataReportInterface();
            if (eventDataReportInterface == null) {
                Log.i("UniversalDataHelper", "EventDataDoneCallback is null, don't do anything!");
            } else {
                HashMap<String, Object> params = new HashMap<>(4);
                // The code is sent as text, e.g. 3 becomes "3", under key "type" in an
                // "anr_collect_failed" event.
                params.put("type", String.valueOf(code));
                params.put("msg", msg);
                eventDataReportInterface.newEventDataReport("anr_collect_failed", params);
            }

        }
    }

}
